/*
 * Binds a list of ConsultantLabel objects to grid cells that show each label's name, optionally
 * followed by its count in parentheses. getView inflates or recycles a cell, fills the text, and
 * attaches a click listener. When clicking is enabled, that listener flips the label's own
 * selected flag and repaints the border through checkTextSelect. Selection is kept on the label
 * objects themselves, so the caller's list reflects what the user picked.
 */
package com.pelleria.tencentim.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelleria.lib.util.entity.consultant.ConsultantLabel;
import com.pelleria.tencentim.R;

import java.util.List;

/**
 * 标签列表，可选中
 */

public class ConsultingGridviewAdapter extends BaseAdapter {
    private Context context;
    private List<ConsultantLabel> list;
    /**
     * When false, taps are ignored and the cells only display the selection already set on the
     * labels.
     */
    private boolean click;
    private boolean showCount;

    public ConsultingGridviewAdapter(Context context, List<ConsultantLabel> list, boolean click, boolean showCount) {
        this.context = context;
        this.list = list;
        this.click = click;
        this.showCount = showCount;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = FrameLayout.inflate(context, R.layout.consulting_evaluate_dialog_item, null);
            viewHolder.tvEvaDialogTextItem = (TextView) convertView.findViewById(R.id.tvEvaDialogTextItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener below can read the label; the listener is rebuilt on every
        // call because a recycled cell may now show a different position.
        final ConsultantLabel data = list.get(position);
        if (showCount) {
            // With showCount set, a label named Skin with count 3 reads Skin(3).
            viewHolder.tvEvaDialogTextItem.setText(data.getName()+"(" + data.getCount() + ")");
        }else{
            viewHolder.tvEvaDialogTextItem.setText(data.getName());
        }

        final ViewHolder holder = viewHolder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click) {
                    if (data.isSelected()) {
                        data.setSelected(false);
                    } else {
                        data.setSelected(true);
                    }
                    //检查文本选择状态
                    checkTextSelect(holder, data);
                }
            }
        });
        //检查文本选择状态
        checkTextSelect(viewHolder, data);
        return convertView;
    }

    private void checkTextSelect(ViewHolder holder, ConsultantLabel data) {
        if (data.isSelected()) {
            selectedLabel(holder.tvEvaDialogTextItem);
        } else {
            noSelectLabel(holder.tvEvaDialogTextItem);
        }
    }

    private void selectedLabel(TextView view) {
        view.setBackgroundResource(R.drawable.border_main_1dp);
    }

    private void noSelectLabel(TextView view) {
        view.setBackgroundResource(R.drawable.border_000000_1dp);
    }


    private static class ViewHolder {
        public TextView tvEvaDialogTextItem;
    }
}
