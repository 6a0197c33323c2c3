/*
 * List dialog anchored to the bottom of the screen. onCreate inflates the layout from getLayoutRes
 * and connects its ListView to an inner adapter over the items array. Tapping a row reports its
 * position to the OnItemClickListener and then cancels the dialog. Items come from a string-array
 * resource or a plain array and may have per-row text colors. The adapter reads items and colors
 * when rows are drawn, so both are set before showing.
 */
package com.alvevo.international.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alvevo.international.R;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.font.TextView;

public class ListDialog extends Dialog {
    private Context context;

    private OnItemClickListener itemClickListener;

    protected ViewGroup contentView;

    private String[] items;
    private int[] itemColors;

    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // A null array shows no rows.
            return items == null ? 0 : items.length; // 设置绘制数量
        }

        // Returns null when there are no items.
        public String getItemText(int position) {
            return getCount() > 0 ? items[position] : null; // 获取数据 这里简单返回字符串
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position; // 获取数据id
        }

        /**
         * 将Convert_view变成我们想要的样子
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItemText(position);
            ViewGroup view;
            // Null or empty text is shown as an empty row.
            if (StringUtils.isEmpty((CharSequence) item)) {
                item = "";
            }
            {
                if (convertView == null) {
                    // Stores the layout's original text colors in the tag of each newly inflated
                    // row, so a recycled row that was recolored can get its default color back.
                    view = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_list_item, null);
                    view.setTag(((TextView) view.findViewById(R.id.tv_text)).getTextColors());
                } else {
                    view = (ViewGroup) convertView;
                }
                TextView tv = (TextView) view.findViewById(R.id.tv_text);
                tv.setClickable(false);
                tv.setText(item);
                // Colors are optional and matched by position. When the array is shorter, the rows
                // beyond its end keep the layout's default color.
                if (itemColors != null && itemColors.length > position) tv.setTextColor(itemColors[position]);
                else tv.setTextColor((ColorStateList) view.getTag());
            }
            return view; // 返回出去就是1对1绘制啦
        }
    };

    public ListDialog(Context context) {
        super(context, R.style.theme_bottom_dialog);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setCanceledOnTouchOutside(true);
    }

    private void bindList() {
        // The layout from getLayoutRes needs both the list_view and btn_cancel ids, because both
        // are used without a null check.
        ListView list = (ListView) contentView.findViewById(R.id.list_view);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> cancel());
        list.setAdapter(adapter);
        // The listener runs before cancel, so the dialog is still showing while it handles the
        // tap.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            cancel();
        });
    }

    /**
     * Subclasses may return another layout, as long as it keeps the ids used in bindList.
     */
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.dialog_list;
    }

    public ListDialog setItemsRes(@ArrayRes int itemsRes) {
        // Resolves the array immediately, through the context given to the constructor.
        items = context.getResources().getStringArray(itemsRes);
        return this;
    }

    public ListDialog setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public ListDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    /**
     * Colors are matched to items by position; see getView.
     */
    public void setItemColors(int... colors) {
        this.itemColors = colors;
    }

    public String[] getItems() {
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        contentView = (ViewGroup) getLayoutInflater().inflate(getLayoutRes(), null);

        bindList();

        // The width is the app screen width from ViewUtils, and the height wraps the list.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewUtils.getAppScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
    }

    public interface OnItemClickListener {

        public void onItemClick(int position);

    }

}
