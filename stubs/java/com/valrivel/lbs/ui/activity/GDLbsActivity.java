// Stand-in for the maker's map/GPS location screen for PingAn cards (com.valrivel.lbs.ui, an AMap
// based device screen no registry serves): a plain screen that names the stored card.
package com.valrivel.lbs.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valrivel.lbs.datafactory.table.PingAnTongUserTable;
import com.valrivel.lbs.support.dao.PingAnTongUserDao;

import java.util.List;

public class GDLbsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        List<PingAnTongUserTable> users = PingAnTongUserDao.getInstance().getUsers(this);
        if (users != null && !users.isEmpty()) {
            text.setText(users.get(0).getCardname() + " " + users.get(0).getCardid());
        }
        setContentView(text);
    }
}
