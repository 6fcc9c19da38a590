/*
 * Shows a list of time slots as cells, each with its start time as HH:mm and a background and text
 * colour chosen from the slot's timeout, reservation, attendance, selection and buffer flags. The
 * rules depend on the isConsultant mode. getCurrentPoState tags the first and last selected slots
 * with a state string stored on each item, and startImgState reads that string to show a start or
 * end icon. Clicks first go to an optional DateClickListener, then the tags are recomputed and the
 * list is redrawn. notify swaps in a new list the same way.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.entity.ServiceScheduler;
import com.renritor.warmapp.util.DateUtils;

import java.util.List;

public class DateAdapter extends BaseAdapter {
    private Context context;
    //data
    private List<ServiceScheduler> list;

    /**
     * Fixed at construction; picks one of the two colouring rule sets in getView.
     */
    private boolean isConsultant = false;

    public DateAdapter(Context context, List<ServiceScheduler> list, boolean isConsultant) {
        this.context = context;
        this.list = list;
        this.isConsultant = isConsultant;
        // Tags must exist before the first getView, because startImgState calls equals on each
        // item's state string.
        getCurrentPoState();
    }

    /**
     * Optional; when null, a click only recomputes the markers and redraws.
     */
    private DateClickListener listener;

    public void setOnDateClickListener(DateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        // Indexes at or beyond getCount give null rather than throwing.
        if (i < getCount()) {
            return list.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Rows are recycled: a fresh row is inflated once and its child views cached in a
        // ViewHolder tag, so every branch below must set both colour and background to undo the
        // previous slot's look.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.date_item, null);
            holder = new ViewHolder();
            holder.textLL = (RelativeLayout) view.findViewById(R.id.text_ll);
            holder.text = (TextView) view.findViewById(R.id.text_tv);
            holder.textState = (TextView) view.findViewById(R.id.text_state_tv);
            holder.ivTimeImage = (ImageView) view.findViewById(R.id.ivTimeImage);
            holder.rlTimeMarginBottom = (RelativeLayout) view.findViewById(R.id.rlTimeMarginBottom);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ServiceScheduler ss = list.get(position);
        final View finalView2 = view;
        if (ss != null) {
            holder.text.setText(DateUtils.parseString(DateUtils.parseDate(ss.getStartTime(), "yyyy-MM-dd HH:mm:ss"), "HH:mm"));
            // Consultant mode ignores isSelected and isBuffer; a free slot is green when toWork is
            // 1 and bordered otherwise. Client mode shows selected slots green and bordered only
            // when toWork is 1, reserved is 0 and isBuffer is 0.
            if (isConsultant) {
                if (ss.getIsTimeOut() == 1) {
                    //已超时
                    holder.textLL.setBackgroundResource(R.drawable.backend_d8d8d8_0dp);
                    holder.text.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    if (ss.getReserved() == 0) {
                        //如果可预约(reserved=0)
                        if (ss.getToWork() == 1) {
                            //并且是今日出勤（toWork=1）
                            holder.textLL.setBackgroundResource(R.drawable.backend_3f907e_0dp);
                            holder.text.setTextColor(context.getResources().getColor(R.color.white));
                        } else {
                            //否则
                            holder.textLL.setBackgroundResource(R.drawable.border_f2f2f2_0dp);
                            holder.text.setTextColor(context.getResources().getColor(R.color.main_text_color));

                        }
                    } else {
                        //如果不可预约
                        holder.textLL.setBackgroundResource(R.drawable.backend_d8d8d8_0dp);
                        holder.text.setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
            } else {
                if (ss.getIsTimeOut() == 1) {
                    //已超时
                    holder.textLL.setBackgroundResource(R.drawable.backend_d8d8d8_0dp);
                    holder.text.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    //被选中的时间
                    if (ss.getIsSelected() == 1) {
                        holder.textLL.setBackgroundResource(R.drawable.backend_3f907e_0dp);
                        holder.text.setTextColor(context.getResources().getColor(R.color.white));
                    } else {
                        //今日出勤
                        if (ss.getToWork() == 1) {
                            if (ss.getReserved() == 0 && ss.getIsBuffer() == 0) {
                                //可预约且不是缓冲时间
                                holder.text.setTextColor(context.getResources().getColor(R.color.main_text_color));
                                holder.textLL.setBackgroundResource(R.drawable.border_f2f2f2_0dp);
                            } else {
                                //不可预约
                                holder.textLL.setBackgroundResource(R.drawable.backend_d8d8d8_0dp);
                                holder.text.setTextColor(context.getResources().getColor(R.color.white));
                            }
                        } else {
                            holder.textLL.setBackgroundResource(R.drawable.backend_d8d8d8_0dp);
                            holder.text.setTextColor(context.getResources().getColor(R.color.white));

                        }
                    }
                }
            }


            // Reset for the recycled row; startImgState below shows the icon again if this slot is
            // tagged.
            holder.ivTimeImage.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        // The listener runs before the tags are recomputed, so any change it makes
                        // to the items' isSelected flags is reflected in the start and end icons.
                        // Its int return value is ignored here.
                        listener.onClick(list, finalView2, position);
                    }

                    getCurrentPoState();

                    // Updates this row at once; notifyDataSetChanged then redraws the others,
                    // whose tags may also have changed.
                    startImgState(position, holder);
                    notifyDataSetChanged();
                }
            });


            // Runs for every bound row, so each recycled row gets its spacer shown or hidden
            // afresh.
            setMargin(holder, position);
            //判断开头和结尾是否显示
            startImgState(position, holder);
        }
        return view;
    }

    private void startImgState(int position, ViewHolder holder) {
        String stateStr = list.get(position).getDateGirdState();
        // Relies on getCurrentPoState having tagged every item of the current list.
        if (stateStr.equals("start")) {
            holder.ivTimeImage.setVisibility(View.VISIBLE);
            holder.ivTimeImage.setImageResource(R.drawable.time_start);
        } else if (stateStr.equals("last")) {
            holder.ivTimeImage.setVisibility(View.VISIBLE);
            holder.ivTimeImage.setImageResource(R.drawable.time_end);
        } else {
            holder.ivTimeImage.setVisibility(View.GONE);
        }

    }

    /**
     * Finds the first and the highest selected index, then rewrites every item's tag. Example:
     * slots 3, 4 and 5 are selected, so start=3 and last=5; slot 4 and every unselected slot get
     * "gone". If only slot 3 is selected, last stays -1, so only a start icon shows.
     */
    private void getCurrentPoState() {
        int start = -1;
        int last = -1;
        for (int i = 0; i < list.size(); i++) {
            ServiceScheduler sss = list.get(i);
            if (sss.getIsSelected() == 1) {
                if (start == -1) {
                    start = i;
                } else {
                    // i always grows, so this keeps the highest selected index after the first
                    // one.
                    if (i > last) {
                        last = i;
                    }
                }
            }
        }
        for (int i = 0; i < list.size(); i++) {
            ServiceScheduler sss = list.get(i);
            if (i == start) {
                String str = "start";
                sss.setDateGirdState(str);
            } else if (i == last) {
                String str = "last";
                sss.setDateGirdState(str);
            } else {
                String str = "gone";
                sss.setDateGirdState(str);
            }
        }
    }


    /**
     * Callers subclass this and register the instance with setOnDateClickListener.
     */
    public abstract static class DateClickListener {
        public abstract int onClick(List<ServiceScheduler> list, View v, int position);
    }

    /**
     * 给指定time加边距
     *
     * @param holder
     * @param position
     */
    private void setMargin(ViewHolder holder, int position) {
        //添加之前重置
        holder.rlTimeMarginBottom.setVisibility(View.GONE);
        // The cases fall through, so positions 6 to 8, 18 to 20 and 30 to 32 (three cells every
        // 12) all show the bottom spacer. Any other position keeps the reset above.
        switch (position) {
            case 6:
            case 7:
            case 8:

            case 18:
            case 19:
            case 20:


            case 30:
            case 31:
            case 32:
                //显示底部边距
                holder.rlTimeMarginBottom.setVisibility(View.VISIBLE);
                break;
        }

    }


    /**
     * Holds the child views found once per inflated row, so rebinding skips findViewById.
     */
    public class ViewHolder {
        public RelativeLayout textLL;
        public TextView text;
        public TextView textState;
        public ImageView ivTimeImage;
        public RelativeLayout rlTimeMarginBottom;

    }

    /**
     * Takes a parameter, so it overloads Object.notify rather than replacing it. The tags are
     * recomputed before the redraw, since getView reads them.
     */
    public void notify(List<ServiceScheduler> list) {

        this.list = list;
        //数据更新后重新判断初始位置和结束位置
        getCurrentPoState();
        notifyDataSetChanged();
    }

}
