/*
 * Lists files with a check box, type icon, title and formatted size, and keeps a count and
 * combined size of the files marked for deletion. Touching a check box flips the item's delete
 * flag, updates the count and size, and reports the new size through onSelectedSizeChanged.
 * Tapping the row body reports the file path through onFileClick. The flag is stored on each
 * FileItem, so the checked state survives row recycling. setSelectedCount is a coarse setter that
 * only sums sizes when every item is counted.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.FileOpenUtils;
import com.obteria.macyandlarry.adapter.listener.FileSelectListener;
import com.obteria.macyandlarry.entity.FileItem;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;

import java.util.List;

/**
 * 存储空间删除限制列表适配器。
 */
public class FileManagerAdapter extends BaseAdapter {

    private List<FileItem> items         = null;

    private Context        context;

    private LayoutInflater inflater;

    /**
     * The number of items whose delete flag is set. It changes one at a time through the touch
     * handler, or all at once through setSelectedCount.
     */
    private int            selectedCount = 0;

    private long           selectedSize  = 0l;

    private FileSelectListener      listener      = null;

    public FileManagerAdapter(Context context, List<FileItem> items, FileSelectListener listener) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    private int getCheckIcon(boolean checked) {
        int res = checked ? R.drawable.ucheck : R.drawable.uncheck;
        return res;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        // Example with items of 10, 20 and 30 bytes: setSelectedCount(3) sets the size to 60,
        // while setSelectedCount(2) sets it to 0. No delete flag on any item is changed.
        if (items == null) {
            return;
        }
        // 全选时合计所有文件大小，否则为0
        long selectedSize = 0;
        if (selectedCount != 0 && selectedCount == items.size()) {
            for (int i = 0; i < items.size(); i++) {
                selectedSize += items.get(i).getSize();
            }
        }
        this.setSelectedSize(selectedSize);
    }

    public void setSelectedSize(long selectedSize) {
        // Every size change, from the touch handler or from setSelectedCount, passes through here,
        // so the listener hears about each one.
        this.selectedSize = selectedSize;
        if (listener != null) {
            listener.onSelectedSizeChanged(this.selectedSize);
        }
    }

    public long getSelectedSize() {
        return selectedSize;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list. getView checks for null and then leaves the row's views
        // unbound.
        if (items != null && items.size() != 0) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder2 = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_file_manager, null);
            viewHolder2 = new ViewHolder2();
            viewHolder2.checkView = (ImageView) convertView.findViewById(R.id.fileitem_checked);
            viewHolder2.typeView = (ImageView) convertView.findViewById(R.id.fileitem_type);
            viewHolder2.titleView = (TextView) convertView.findViewById(R.id.fileitem_title);
            viewHolder2.sizeView = (TextView) convertView.findViewById(R.id.fileitem_size);
            viewHolder2.pressLayout = (LinearLayout) convertView.findViewById(R.id.fileitem_onpress_layout);
            convertView.setTag(viewHolder2);
        } else {
            viewHolder2 = (ViewHolder2) convertView.getTag();
        }
        final FileItem item = (FileItem) getItem(position);
        if (null != item) {
            // A new listener is attached on every bind so that it captures this row's item. A
            // listener left over on a recycled check view would flip the flag of the item that
            // view first showed.
            viewHolder2.checkView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Only ACTION_DOWN toggles the flag, so each press changes it once. Returning
                    // true claims the gesture, and the later events of that gesture return false.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        item.setDeleteFlag(!item.getDeleteFlag());
                        if (item.getDeleteFlag()) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        v.setSelected(item.getDeleteFlag());
                        // Example: with 100 bytes selected, checking a 40-byte file gives 140, and
                        // unchecking it again gives 100.
                        long newSize;
                        if (item.getDeleteFlag()) {
                            newSize = getSelectedSize() + item.getSize();
                        } else {
                            newSize = getSelectedSize() - item.getSize();
                        }
                        setSelectedSize(newSize);
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            viewHolder2.pressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(v.getId());
                    if (listener != null)
                        listener.onFileClick(item.getPath());
                }
            });

            // Sets the check view's state from the item on every bind, so a recycled view shows
            // this row's flag and not the previous row's.
            viewHolder2.checkView.setSelected(item.getDeleteFlag());
            int typeIcon = FileOpenUtils.getFileIconName(item.getType());
            // getFileIconName returns -1 when it has no icon for the type, and the default
            // resource is shown instead.
            viewHolder2.typeView.setImageResource(typeIcon == -1 ? R.drawable.resource_default : typeIcon);
            viewHolder2.titleView.setText(item.getTitle());
            viewHolder2.sizeView.setText(FileUtil.formatFileSize(item.getSize()));
        }
        return convertView;
    }

    private class ViewHolder2 {
        LinearLayout pressLayout;
        ImageView    checkView;
        ImageView    typeView;
        TextView     titleView;
        TextView     sizeView;
    }

}
