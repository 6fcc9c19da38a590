/*
 * Draws ConsultantLabel entries as colored text chips in a grid, in one of two styles chosen at
 * construction. LABEL_BORDER uses a 60dp-wide chip with colored text on a radius-2 background, and
 * LABEL_BG uses a 100dp-wide chip with white 13sp text on a radius-15 background. The static
 * helper builds the label list for a consultant: the certification label first, then the
 * consultant's own labels, with an optional cap on the count.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.AppUtils;
import com.pelleria.lib.util.entity.consultant.Consultant;
import com.pelleria.lib.util.entity.consultant.ConsultantLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询师标签列表适配器
 *
 */
public class ConsultantLabelGridAdapter extends BaseAdapter {
    /**
     * Any labelType other than LABEL_BORDER inflates the grid-dialog layout, but only LABEL_BG
     * applies colors, so other values show plain text.
     */
    public static final int LABEL_BORDER = 0x0001;
    public static final int LABEL_BG = 0x0002;
    private Context mContext;
    private List<ConsultantLabel> mList = new ArrayList<>();
    private LayoutInflater mInflater;
    private int labelType;

    public ConsultantLabelGridAdapter(Context mContext, List<ConsultantLabel> mList, int labelType) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.mList = mList;
        this.labelType = labelType;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ConsultantLabel label = mList.get(position);
        if (labelType == LABEL_BORDER) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.consultant_gridview_item, null);
                holder.tvDisplay = (TextView) convertView.findViewById(R.id.display_item_tv);
                /** 60dp */
                final int labelWidth = (int) AppUtils.dp2px(mContext, 60);
                holder.tvDisplay.setWidth(labelWidth);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        } else {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.gridview_dialog_gridview_item, null);
                holder.tvDisplay = (TextView) convertView.findViewById(R.id.gridview_dialog_display_item_tv);
                /** 100dp */
                final int labelWidth = (int) AppUtils.dp2px(mContext, 100);
                holder.tvDisplay.setWidth(labelWidth);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }

        String labelColor;
        // A "#" is added unless the color already contains one, so "ff6600" becomes "#ff6600" and
        // Color.parseColor can read it.
        if (label.getColor().contains("#")) {
            labelColor = label.getColor();
        } else {
            labelColor = "#" + label.getColor();
        }
        holder.tvDisplay.setText(label.getText());
        if (labelType == LABEL_BORDER) {
            holder.tvDisplay.setTextColor(Color.parseColor(labelColor));
            convertView.setClickable(false);
            // Here the label color goes in the last color argument with null before it; LABEL_BG
            // passes the color in the first color argument and null in the last.
            AppUtils.setViewBackgroundRadiiAndColor(mContext, holder.tvDisplay, 2, null, labelColor);
        } else if (labelType == LABEL_BG) {
            holder.tvDisplay.setTextColor(Color.WHITE);
            holder.tvDisplay.setTextSize(13);
            AppUtils.setViewBackgroundRadiiAndColor(mContext, holder.tvDisplay, 15, labelColor, null);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvDisplay;
    }

    /**
     * 获取{@link Consultant}的{@link ConsultantLabel}
     *
     * @param consultant  咨询师
     * @param labelMaxNum 标签最大数量，{@code null}或{@code >3}获取咨询师所有的标签
     * @return 咨询师标签列表，没有认证也没有标签时为{@code null}
     */
    public static List<ConsultantLabel> getConsultantLabelsByConsultant(Consultant consultant, Integer labelMaxNum) {
        // The list stays null until something is added, so a consultant with no certification and
        // no labels gets null back.
        List<ConsultantLabel> labels = null;

        /** 处理认证 */
        {
            ConsultantLabel consultantLabel = null;
            String certificationStr = consultant.getLevelTitle();
            if (certificationStr != null && !"".equals(certificationStr)) {
                // The display suffix is the part after the first "L"; for example "L3" splits into
                // "" and "3" and shows as 暖认证L3 in a fixed gold color.
                String[] split = certificationStr.split("L");
                String displayText = "暖认证L" + split[1];
                String color = "#c2ae06";
                consultantLabel = new ConsultantLabel(displayText, color);
            }
            /** 如果认证不为null，set到标签集合 */
            if (consultantLabel != null) {
                if (labels == null) {
                    labels = new ArrayList<>();
                }
                labels.add(consultantLabel);
            }
        }
        /** 处理标签 */
        {
            List<ConsultantLabel> consultantLabels = consultant.getLabelList();
            /** 符合标签展示的列表不为空的话 */
            if (consultantLabels != null && consultantLabels.size() != 0) {
                if (labels == null) {
                    labels = new ArrayList<>();
                }
                // The cap counts the certification label too. With a cap of 2, a certification and
                // five labels give the certification plus the first label. With a cap of 0 and no
                // certification, the result is an empty list, not null.
                if (labelMaxNum != null && labelMaxNum <= 3) {
                    int index = 0;
                    /** labelMaxNum<=3，有标签个数限制(获取前labelMaxNum个标签，包含其认证，最大数量为labelMaxNum)*/
                    while (true) {
                        if (labels.size() >= labelMaxNum) {
                            break;
                        }
                        if (index >= consultantLabels.size()) {
                            break;
                        }
                        labels.add(consultantLabels.get(index));
                        index++;
                    }
                } else {
                    /** labelMaxNum为null或>3，无标签个数限制(获取所有标签) */
                    labels.addAll(consultantLabels);
                }
            }
        }

        return labels;
    }
}
