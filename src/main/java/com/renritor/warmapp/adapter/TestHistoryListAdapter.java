/*
 * Shows a user's past test records as rows. Each row has a picture, title, short description,
 * labelled creation time, optional stamp, purchase badge and delete action. getView reads the
 * nested TestD of each TestI for the picture and texts, and reads the TestI itself for time, stamp
 * and purchase state. Deleting opens a dialog and broadcasts a refresh action once it closes.
 * notify swaps in a new list and redraws.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.DeleteTestRecordDialog;
import com.renritor.warmapp.entity.TestD;
import com.renritor.warmapp.entity.TestI;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TestHistoryListAdapter extends BaseAdapter {

    private Context context;
    private List<TestI> list;

    public TestHistoryListAdapter(Context context, List<TestI> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data is set.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return position < this.getCount() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.test_history_item, null);
            holder = new ViewHolder();
            holder.tvTestTime = (TextView) view.findViewById(R.id.tvTestTime);
            holder.tvTestHistoryTitle = (TextView) view.findViewById(R.id.tvTestHistoryTitle);
            holder.tvTestHistoryDesc = (TextView) view.findViewById(R.id.tvTestHistoryDesc);
            holder.tvTestDelete = (TextView) view.findViewById(R.id.tvTestDelete);
            holder.tvTestHistoryImage = (ImageView) view.findViewById(R.id.tvTestHistoryImage);
            holder.imgTestHistoryState = (ImageView) view.findViewById(R.id.imgTestHistoryState);
            holder.tvTestBought = (TextView) view.findViewById(R.id.tvTestBought);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Declared final so the delete click handler can hand this exact record to the dialog.
        final TestI ti = list.get(position);
        if (ti != null) {
            // The picture, texts, time, stamp and delete handler are all bound only when the
            // record carries its test details.
            TestD testD = ti.getTestD();
            if (testD != null) {
                // The image path from the test details is appended to the service base URL, and
                // the image loader fills the view from that address.
                ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + testD.getImg(), holder.tvTestHistoryImage);
                holder.tvTestHistoryTitle.setText(testD.getTitle());
                holder.tvTestHistoryDesc.setText(testD.getSimpleDescr());
                String createTime = ti.getCreateTime();
                if (StringUtils.isNotNull(createTime)) {
                    // Keeps only the first 16 characters of the creation time before the date
                    // label is prefixed to it.
                    createTime = createTime.substring(0, 16);
                }
                holder.tvTestTime.setText(context.getResources().getString(R.string.test_date) + createTime);
                // A feelGood of 0 shows one stamp image, 1 shows the other, and null hides the
                // stamp view.
                if (ti.getFeelGood() != null) {
                    if (ti.getFeelGood() == 0) {
                        holder.imgTestHistoryState.setVisibility(View.VISIBLE);
                        holder.imgTestHistoryState.setImageResource(R.drawable.buzhun_yinzhang);
                    } else if (ti.getFeelGood() == 1) {
                        holder.imgTestHistoryState.setVisibility(View.VISIBLE);
                        holder.imgTestHistoryState.setImageResource(R.drawable.taizhunla_yinzhang);
                    }
                } else {
                    holder.imgTestHistoryState.setVisibility(View.GONE);
                }
                // The listener is replaced on every bind, so a recycled row's delete button always
                // refers to the record it shows now.
                holder.tvTestDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeleteTestRecordDialog deleteTestRecordDialog = new DeleteTestRecordDialog(context, R.style.shareDialog, ti);
                        deleteTestRecordDialog.show();
                        // This fires on any dismissal of the dialog and sends the refresh action
                        // string from Constant as a broadcast to whatever receiver listens for it.
                        deleteTestRecordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                Intent intent = new Intent(Constant.refrashTestRecordList);
                                context.sendBroadcast(intent);
                            }
                        });
                    }
                });
            }

            // The purchase badge is set whether or not test details exist. Only an isValid of 1
            // counts as bought; null or any other value shows the pending text and border.
            if (ti.getIsValid() != null && ti.getIsValid() == 1) {
                holder.tvTestBought.setText("已购买");
                // Padding is read before the background changes and written back afterwards,
                // because setting a background resource can replace the view's padding with the
                // drawable's own.
                int padding[] = new int[]{holder.tvTestBought.getPaddingLeft(), holder.tvTestBought.getPaddingTop()
                        , holder.tvTestBought.getPaddingRight(), holder.tvTestBought.getPaddingBottom()};
                holder.tvTestBought.setBackgroundResource(R.drawable.dream_record_item_pending_text_bg);
                holder.tvTestBought.setPadding(padding[0], padding[1], padding[2], padding[3]);
            } else {
                holder.tvTestBought.setText("待支付");
                int padding[] = new int[]{holder.tvTestBought.getPaddingLeft(), holder.tvTestBought.getPaddingTop()
                        , holder.tvTestBought.getPaddingRight(), holder.tvTestBought.getPaddingBottom()};
                holder.tvTestBought.setBackgroundResource(R.drawable.test_list_main_color_border);
                holder.tvTestBought.setPadding(padding[0], padding[1], padding[2], padding[3]);
            }
        }
        return view;
    }

    class ViewHolder {
        private TextView tvTestTime;

        private TextView tvTestHistoryTitle;

        private TextView tvTestHistoryDesc;

        private TextView tvTestDelete;

        private ImageView tvTestHistoryImage;

        private ImageView imgTestHistoryState;

        private TextView tvTestBought;

    }

    /**
     * Replaces the list reference and asks the attached view to redraw from it.
     */
    public void notify(List<TestI> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }
}
