/*
 * Uses one ListView that switches between two adapters: cloud-disk files fetched through
 * CloudFolderApi.getFiles, and the Favorites rows stored on the device. The radio group chooses
 * which source is loaded. The click handlers compare the current adapter with onlineAdapter to
 * decide which list to index into. A long press on a cloud file stores a Favorites row whose
 * message_json is that file serialized by Gson. Tapping a favorite parses it back into a
 * FavoriteOnline and opens its resUrl.
 */
package com.obteria.macyandlarry.activity.cloudfolder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.adapter.FavoriteAdapter;
import com.obteria.macyandlarry.adapter.FavoriteOnlineAdapter;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.entity.FavoriteOnline;
import com.obteria.macyandlarry.entity.Favorites;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

/**
 * 云盘文件页: 云盘中的文件(点击打开, 长按收藏)和本机的收藏夹(favorites_list 表, 点击打开)
 */
public class OnlineFolderFragment extends Fragment {

    private ListView listView;
    private View emptyView;
    private FavoriteOnlineAdapter onlineAdapter;
    private FavoriteAdapter favoriteAdapter;
    /**
     * Null until the first response arrives, and replaced on every load.
     */
    private List<FavoriteOnline> onlineFiles;
    private List<Favorites> favorites;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_online_folder, container, false);
        emptyView = root.findViewById(R.id.tv_empty);
        listView = (ListView) root.findViewById(R.id.lv_online);
        onlineAdapter = new FavoriteOnlineAdapter(getActivity());
        favoriteAdapter = new FavoriteAdapter(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter currently set decides the source. Favorites are rebuilt from their
                // stored JSON.
                FavoriteOnline file = listView.getAdapter() == onlineAdapter ? onlineFiles.get(position)
                        : fromFavorite(favorites.get(position));
                // fromFavorite returns null for unparsable JSON; such taps do nothing.
                if (file != null) {
                    FileOpenUtils.openMediaWithPrompt(getActivity(), file.getResUrl());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getAdapter() != onlineAdapter) {
                    // In the favorites view the long press is not consumed and nothing is stored.
                    return false;
                }
                Favorites favorite = new Favorites();
                favorite.setTitle(onlineFiles.get(position).getResTitle());
                // The whole file is stored as JSON so that fromFavorite can rebuild it, resUrl
                // included.
                favorite.message_json = GsonUtil.toJson(onlineFiles.get(position));
                // Each long press inserts a new row, so long-pressing the same file twice stores
                // it twice.
                DatabaseHelper.getHelper(getActivity()).insert(Favorites.class, favorite);
                Toast.makeText(getActivity(), R.string.cloud_favorited, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        ((RadioGroup) root.findViewById(R.id.rg_source)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked button fetches the cloud list again.
                if (checkedId == R.id.rb_favorite) {
                    showFavorites();
                } else {
                    loadOnlineFiles();
                }
            }
        });
        loadOnlineFiles();
        return root;
    }

    private void loadOnlineFiles() {
        // The adapter is switched at once, so the list shows the previous cloud data until the
        // response arrives.
        listView.setAdapter(onlineAdapter);
        CloudFolderApi.getFiles(getActivity(), new Response.Listener<List<FavoriteOnline>>() {
            @Override
            public void onResponse(List<FavoriteOnline> response) {
                onlineFiles = response;
                onlineAdapter.setOnlineFavorites(response);
                // The empty view follows the adapter's count after the new data is set.
                emptyView.setVisibility(onlineAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the empty view is shown even if the list still holds earlier data.
                emptyView.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), new ErrorMessageParser().getVolleyErrorMessage(getActivity(), error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showFavorites() {
        listView.setAdapter(favoriteAdapter);
        DatabaseHelper helper = DatabaseHelper.getHelper(getActivity());
        // The table is read again on every switch, so favorites added by a long press appear the
        // next time.
        favorites = helper.queryList(Favorites.class, helper.queryBuilder(Favorites.class));
        favoriteAdapter.setFavorites(favorites);
        emptyView.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private FavoriteOnline fromFavorite(Favorites favorite) {
        try {
            // Any parsing exception gives null instead of stopping the click handler.
            return GsonUtil.fromJson(favorite.message_json, FavoriteOnline.class);
        } catch (Exception e) {
            return null;
        }
    }
}
