/*
 * Lets a consulting service be rated with one to five stars, optional labels and a text comment,
 * or shows a rating already given. onCreate fills in the other party's name, title and photo, then
 * picks a read-only or an editable mode from the service state. Both modes first load the label
 * list on a background thread. Worker threads call the server and post results to handler, which
 * updates views on the thread that created the dialog. After a successful submit, or when the
 * service is already rated, the stored comment is fetched and its level, labels and text replace
 * the editable controls.
 */
package com.pelleria.tencentim.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.StringUtils;
import com.pelleria.lib.util.entity.consultant.ConsultantLabel;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.tencentim.Constant;
import com.pelleria.tencentim.R;
import com.pelleria.tencentim.WLOG;
import com.pelleria.tencentim.adapter.ConsultingGridviewAdapter;
import com.pelleria.tencentim.common.HttpResult;
import com.pelleria.tencentim.common.WebImplement;
import com.pelleria.tencentim.entity.ServiceComment;
import com.pelleria.tencentim.init.WarmIm;
import com.pelleria.tencentim.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluateDialog extends Dialog {

    /**
     * Used as the context for the width calculation, the label adapter, toasts and the nested
     * confirmation dialog.
     */
    private Activity context;
    private TextView tvEvaDialogName;
    private TextView tvEvaDialogPro;
    private ImageView EvaDialogPhoto;
    private ImageView imgEvaDialogStar1;
    private ImageView imgEvaDialogStar2;
    private ImageView imgEvaDialogStar3;
    private ImageView imgEvaDialogStar4;
    private ImageView imgEvaDialogStar5;
    private EditText edEvaDialogPj;
    private Button btnEvaDialogSub;
    private TextView tvEvaDialogTextContent;
    private GridView gvEvaDialog;
    /**
     * The service being rated; its id, names and state decide what is shown and what is sent.
     */
    private ConsultingService cs;
    /**
     * True when the viewer is the consultant, so the customer's details are shown; false shows the
     * provider's name, title and photo.
     */
    private boolean isConsultant;
    private LinearLayout EvaDialogRank_ll1;
    private LinearLayout EvaDialogRank_ll2;
    private LinearLayout EvaDialogRank_ll3;
    private LinearLayout EvaDialogRank_ll4;
    private LinearLayout EvaDialogRank_ll5;

    private ConsultingGridviewAdapter adapter;
    /**
     * Label list shown by the grid; it is refilled from the server response and later trimmed to a
     * stored comment's labels, each change followed by notifyDataSetChanged.
     */
    private List<ConsultantLabel> labelList = new ArrayList<>();
    /**
     * Star rating sent as the comment level, 1 to 5; it starts at 4, and onCreate does not call
     * refreshLevel, so the first stars drawn are those set in the layout.
     */
    private int currentLevel = 4;
    public EvaluateDialog(Activity context, int darkDialog, ConsultingService cs, boolean isConsultant) {
        super(context,darkDialog);
        this.context = context;
        this.cs = cs;
        this.isConsultant = isConsultant;

    }
    /**
     * 监听事件
     */
    private View.OnClickListener myClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each star row sets the level to its own position, so tapping the third row gives
            // level 3, three full stars and a hidden label grid.
            int id = v.getId();
            if (id == R.id.EvaDialogRank_ll1) {
                currentLevel = 1;
                refreshLevel(currentLevel);
            }
            if (id == R.id.EvaDialogRank_ll2) {
                currentLevel = 2;
                refreshLevel(currentLevel);
            }
            if (id == R.id.EvaDialogRank_ll3) {
                currentLevel = 3;
                refreshLevel(currentLevel);
            }
            if (id == R.id.EvaDialogRank_ll4) {
                currentLevel = 4;
                refreshLevel(currentLevel);
            }
            if (id == R.id.EvaDialogRank_ll5) {
                currentLevel = 5;
                refreshLevel(currentLevel);
            }
        }
    };

    /**
     * Message codes for handler; ERROR carries an optional server text in obj, and the success
     * codes carry the parsed response.
     */
    private static final int GET_LABEL_SUCCESS = 1;
    private static final int GET_EVALUATE_SUCCESS = 2;
    private static final int CONSULTING_EVALUATE = 3;
    private static final int ERROR = 16;
    /**
     * Created without a looper argument, so it binds to the thread that constructs the dialog; the
     * worker threads below post here so that view changes run on that thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            String message;
            switch (msg.what) {
                case GET_LABEL_SUCCESS:
                    // getCommentLabelsRunnable is the only sender of this code, and it puts the
                    // server's label list in obj.
                    List<ConsultantLabel> list = (List<ConsultantLabel>) msg.obj;
                    labelList.clear();
                    labelList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // The stored comment is fetched only after the labels arrive, because
                    // refreshLabel trims labelList and would have nothing to trim while the list
                    // is still empty.
                    if ( Constant.consultingCommented.equals(cs.getState()) ) {
                        new Thread(getCommentDetailRunnable).start();
                    }
                    break;

                case GET_EVALUATE_SUCCESS:
                    ServiceComment sc = (ServiceComment)msg.obj;
                    // A level outside 1 to 5 leaves the stars as they were, since refreshLevel has
                    // no default branch.
                    currentLevel = sc.getLevel();
                    refreshLevel( currentLevel );
                    refreshLabel( sc.getLabels() );
                    tvEvaDialogTextContent.setText(sc.getContent());
                    break;

                case CONSULTING_EVALUATE:
                    // A successful submit re-enables the button, switches to the read-only view
                    // and reloads the saved comment; the labels were loaded when the dialog
                    // opened, so no label fetch comes first.
                    enableSubmit();
                    commentedData();
                    new Thread(getCommentDetailRunnable).start();
                    break;

                case ERROR:
                    // Reached from any failed request, including the label and detail fetches, so
                    // the button is re-enabled even when no submit was pending.
                    enableSubmit();
                    message = null;
                    if ( msg.obj != null ) {
                        message = (String) msg.obj;
                    }
                    // A null obj, as when the server result carried no text, falls back to a
                    // generic connection-failure toast.
                    if ( message != null )
                        StringUtils.makeTextLong(context, message);
                    else
                        StringUtils.makeText(context, "无法连接到服务器，请稍后再试");
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.consulting_evaluate_dialog);
        // Outside taps are ignored; the back key still closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;

        // 85% of the first value returned by this package's getWidthAndHeight, truncated; 1080
        // gives 918.
        wl.width = (int) (SystemUtils.getWidthAndHeight(context).get(0) * 0.85d);
        window.setAttributes(wl);

        tvEvaDialogName = (TextView) findViewById(R.id.tvEvaDialogName1);
        tvEvaDialogPro = (TextView) findViewById(R.id.tvEvaDialogPro);
        EvaDialogPhoto =  (ImageView)findViewById(R.id.EvaDialogPhoto);
        imgEvaDialogStar1 = (ImageView) findViewById(R.id.imgEvaDialogStar1);
        imgEvaDialogStar2 = (ImageView) findViewById(R.id.imgEvaDialogStar2);
        imgEvaDialogStar3 = (ImageView) findViewById(R.id.imgEvaDialogStar3);
        imgEvaDialogStar4 = (ImageView) findViewById(R.id.imgEvaDialogStar4);
        imgEvaDialogStar5 = (ImageView) findViewById(R.id.imgEvaDialogStar5);
        edEvaDialogPj = (EditText) findViewById(R.id.edEvaDialogPj);
        btnEvaDialogSub = (Button) findViewById(R.id.btnEvaDialogSub);

        tvEvaDialogTextContent = (TextView) findViewById(R.id.tvEvaDialogTextContent);
        // Lets the stored comment text scroll inside its view.
        tvEvaDialogTextContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        gvEvaDialog = (GridView) findViewById(R.id.gvEvaDialog);

        EvaDialogRank_ll1 = (LinearLayout) findViewById(R.id.EvaDialogRank_ll1);
        EvaDialogRank_ll2 = (LinearLayout) findViewById(R.id.EvaDialogRank_ll2);
        EvaDialogRank_ll3 = (LinearLayout) findViewById(R.id.EvaDialogRank_ll3);
        EvaDialogRank_ll4 = (LinearLayout) findViewById(R.id.EvaDialogRank_ll4);
        EvaDialogRank_ll5 = (LinearLayout) findViewById(R.id.EvaDialogRank_ll5);

        if (isConsultant) {
            tvEvaDialogName.setText(cs.getCustomer().getAlias());

            tvEvaDialogPro.setVisibility(View.GONE);
            // The photo value is appended to WarmIm.serverBaseUrl to form the address given to
            // ImageLoader.
            ImageLoader.getInstance().displayImage(WarmIm.serverBaseUrl + cs.getCustomer().getPhoto(), EvaDialogPhoto);
        } else {
            tvEvaDialogName.setText(cs.getProvider().getAlias());
            tvEvaDialogPro.setText( cs.getProvider().getTitle() );
            tvEvaDialogPro.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(WarmIm.serverBaseUrl + cs.getProvider().getPhoto(), EvaDialogPhoto);
        }

        // The state string decides the mode: a rated service gets the read-only mode, and every
        // other state, including null, gets the editable one.
        if ( Constant.consultingCommented.equals(cs.getState()) ) {
            commentedView();
        } else {
            noCommentedView();
        }
    }

    /**
     * Greys out and locks the submit button while the short-comment prompt or a request is
     * pending.
     */
    private void disableSubmit() {
        btnEvaDialogSub.setEnabled(false);
        btnEvaDialogSub.setBackgroundResource(R.drawable.background_d2d2d2_3dp);
    }

    private void enableSubmit() {
        btnEvaDialogSub.setEnabled(true);
        btnEvaDialogSub.setBackgroundResource(R.drawable.background_2dccce_3dp);
    }

    /**
     * Read-only mode: the adapter is built with ifSelect false, and the stored comment is fetched
     * once the labels arrive.
     */
    private void commentedView() {
        initAdapter(false);
        commentedData();
    }

    /**
     * Used both on opening a rated service and after a successful submit. It swaps the editor for
     * the text view, detaches the star listeners so the rating is fixed, and makes the button
     * close the dialog.
     */
    private void commentedData() {
        tvEvaDialogTextContent.setVisibility(View.VISIBLE);
        edEvaDialogPj.setVisibility(View.GONE);

        btnEvaDialogSub.setText("完成");

        EvaDialogRank_ll1.setOnClickListener(null);
        EvaDialogRank_ll2.setOnClickListener(null);
        EvaDialogRank_ll3.setOnClickListener(null);
        EvaDialogRank_ll4.setOnClickListener(null);
        EvaDialogRank_ll5.setOnClickListener(null);

        btnEvaDialogSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EvaluateDialog.this.dismiss();
            }
        });
    }

    /**
     * Editable mode: the adapter is built with ifSelect true, the star rows react to taps, and the
     * button submits.
     */
    private void noCommentedView() {
        initAdapter(true);

        EvaDialogRank_ll1.setOnClickListener(myClick);
        EvaDialogRank_ll2.setOnClickListener(myClick);
        EvaDialogRank_ll3.setOnClickListener(myClick);
        EvaDialogRank_ll4.setOnClickListener(myClick);
        EvaDialogRank_ll5.setOnClickListener(myClick);

        tvEvaDialogTextContent.setVisibility(View.GONE);
        edEvaDialogPj.setVisibility(View.VISIBLE);

        btnEvaDialogSub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot start a second submit; every path below
                // re-enables it, whether on cancel, on error or on success.
                disableSubmit();

                String labels = "";
                String content;

                List<ConsultantLabel> list = labelList;
                // Selected label ids are joined with commas in list order, so selected ids 3 and 7
                // give "3,7"; with none selected the string stays empty.
                for ( ConsultantLabel label : list) {
                    if ( label.isSelected() ) {
                        if ( labels.equals("")) {
                            labels += label.getId();
                        } else {
                            labels += ",";
                            labels += label.getId();
                        }
                    }
                }

                content = edEvaDialogPj.getText().toString();
                // Comments under 12 characters, including an empty one, first ask for
                // confirmation; the OK choice submits anyway and the cancel choice returns to
                // editing.
                if ( content.length() < 12) {

                    ConfirmMessageDialog confirmMessageDialog = new ConfirmMessageDialog(context, R.style.shareDialog, "写够12字有优惠券哦", "任性提交", "我再看看");
                    confirmMessageDialog.show();
                    final String finalLabels = labels;
                    final String finalContent = content;
                    // Runs after the confirmation closes by button or back key; a back-key close
                    // leaves isOk false and so re-enables submit.
                    confirmMessageDialog.setOnDismissListener(new OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            if (confirmMessageDialog.isOk()) {
                                submitComment( finalLabels, finalContent);
                            } else {
                                enableSubmit();
                            }
                        }
                    });
                } else {
                    submitComment( labels, content);
                }
            }
        });
    }

    /**
     * Builds the comment from the service and the current rating, then sends it on a worker
     * thread; the result reaches handler as CONSULTING_EVALUATE or ERROR.
     */
    private void submitComment(String labels, String content){

        ServiceComment sc = new ServiceComment();

        sc.setServiceId(cs.getId());

        sc.setCustomerName(cs.getCustomerName());
        sc.setProviderName(cs.getProviderName());

        sc.setLevel(currentLevel);

        sc.setContent(content);

        sc.setServiceType("consulting");

        // An empty label string is sent as null rather than as an empty string.
        if ( labels == null || labels.equals("")) {
            sc.setLabels(null);
        } else {
            sc.setLabels(labels);
        }

        new ConsultingEvaluateThread(sc).start();
    }

    /**
     * Each call builds a new adapter over labelList, passes ifSelect through to it, then requests
     * the labels in the background.
     */
    private void initAdapter(boolean ifSelect) {

        adapter = new ConsultingGridviewAdapter(context, labelList, ifSelect, false);
        gvEvaDialog.setAdapter(adapter);

        new Thread(getCommentLabelsRunnable).start();
    }

    private void refreshLabel(String labels) {

        if ( labels != null && !labels.equals("")) {
            // Each entry must be an integer string; an entry such as " 3" with a space makes
            // parseInt throw NumberFormatException on the handler thread.
            String[] labelsArray = labels.split(",");

            Map<Integer, String> ids = new HashMap<>();
            WLOG.d("labelsArray:" + labelsArray);
            WLOG.d("labelsArray:" + labelsArray.length);
            for ( String id : labelsArray) {
                ids.put(Integer.parseInt(id), id);
            }

            List<ConsultantLabel> list = labelList;
            List<Integer> removeIds = new ArrayList<>();
            // The positions of labels absent from the stored comment are collected first, so the
            // list is not changed while it is being indexed.
            for ( int i = 0; i < list.size(); i++ ) {
                ConsultantLabel label = labelList.get(i);
                if ( !ids.containsKey(label.getId()) ) {
                    removeIds.add(i);
                    continue;
                }

                label.setSelected(false);
            }

            // Removal runs from the highest position down so that earlier positions stay valid;
            // removing positions 1 and 3 in rising order would shift the second target onto the
            // wrong label.
            for ( int i = removeIds.size() - 1; i >= 0; i--) {
                int idx = removeIds.get(i);
                // idx is an int, so this call removes by position, not by equal object.
                labelList.remove(idx);
            }
            adapter.notifyDataSetChanged();
        } else {
            // No stored labels means the grid is emptied.
            labelList.clear();
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Draws level full stars followed by empty ones. Levels 1 to 3 also hide the label grid and
     * unselect every label, so a low rating is sent without labels, while 4 and 5 show the grid.
     */
    private void refreshLevel(int level) {
        switch (level) {
            case 1:
                imgEvaDialogStar1.setImageResource(R.drawable.start_full);
                imgEvaDialogStar2.setImageResource(R.drawable.start_empty);
                imgEvaDialogStar3.setImageResource(R.drawable.start_empty);
                imgEvaDialogStar4.setImageResource(R.drawable.start_empty);
                imgEvaDialogStar5.setImageResource(R.drawable.start_empty);

                gvEvaDialog.setVisibility(View.GONE);
                for ( ConsultantLabel label : labelList ) {
                    label.setSelected(false);
                }
                break;
            case 2:
                imgEvaDialogStar1.setImageResource(R.drawable.start_full);
                imgEvaDialogStar2.setImageResource(R.drawable.start_full);
                imgEvaDialogStar3.setImageResource(R.drawable.start_empty);
                imgEvaDialogStar4.setImageResource(R.drawable.start_empty);
                imgEvaDialogStar5.setImageResource(R.drawable.start_empty);

                gvEvaDialog.setVisibility(View.GONE);
                for ( ConsultantLabel label : labelList ) {
                    label.setSelected(false);
                }
                break;
            case 3:
                imgEvaDialogStar1.setImageResource(R.drawable.start_full);
                imgEvaDialogStar2.setImageResource(R.drawable.start_full);
                imgEvaDialogStar3.setImageResource(R.drawable.start_full);
                imgEvaDialogStar4.setImageResource(R.drawable.start_empty);
                imgEvaDialogStar5.setImageResource(R.drawable.start_empty);

                gvEvaDialog.setVisibility(View.GONE);
                for ( ConsultantLabel label : labelList ) {
                    label.setSelected(false);
                }
                break;
            case 4:
                imgEvaDialogStar1.setImageResource(R.drawable.start_full);
                imgEvaDialogStar2.setImageResource(R.drawable.start_full);
                imgEvaDialogStar3.setImageResource(R.drawable.start_full);
                imgEvaDialogStar4.setImageResource(R.drawable.start_full);
                imgEvaDialogStar5.setImageResource(R.drawable.start_empty);

                gvEvaDialog.setVisibility(View.VISIBLE);
                break;
            case 5:
                imgEvaDialogStar1.setImageResource(R.drawable.start_full);
                imgEvaDialogStar2.setImageResource(R.drawable.start_full);
                imgEvaDialogStar3.setImageResource(R.drawable.start_full);
                imgEvaDialogStar4.setImageResource(R.drawable.start_full);
                imgEvaDialogStar5.setImageResource(R.drawable.start_full);

                gvEvaDialog.setVisibility(View.VISIBLE);
                break;
        }
    }

    private Runnable getCommentLabelsRunnable = new Runnable() {
        @Override
        public void run() {

            // Runs on a worker thread; a null result posts nothing, so the grid stays empty and no
            // message appears.
            HttpResult<List<ConsultantLabel>> httpResult = WebImplement.getCommentLabels();
            if (httpResult != null) {
                if (httpResult.getCode() == 200) {

                    List<ConsultantLabel> labels = httpResult.getResult();

                    Message message = new Message();
                    message.obj = labels;
                    message.what = GET_LABEL_SUCCESS;
                    handler.sendMessage(message);

                } else {
                    String str = httpResult.getStr();
                    Message message = new Message();
                    message.obj = str;
                    message.what = ERROR;
                    handler.sendMessage(message);
                }
            }
        }
    };

    private class ConsultingEvaluateThread extends Thread{
        ServiceComment sc;
        ConsultingEvaluateThread(ServiceComment sc) { this.sc = sc; }
        @Override
        public void run() {

            // Any failure, including a null result, posts ERROR with the server text when there is
            // one and a fixed error message otherwise.
            HttpResult<ServiceComment> httpResult = WebImplement.dreamEvaluate(sc);
            if (httpResult != null && httpResult.getCode() == 200) {

                Message message = new Message();
                message.obj = httpResult.getResult();
                message.what = CONSULTING_EVALUATE;
                handler.sendMessage(message);

            } else {
                String str = "咨询评价出错!";
                if ( httpResult != null) {
                    str = httpResult.getStr();
                }
                Message message = new Message();
                message.obj = str;
                message.what = ERROR;
                handler.sendMessage(message);
            }
        }
    }


    private Runnable getCommentDetailRunnable = new Runnable() {
        public void run() {

            // Fetches the stored comment for this service id with the type "consulting", the same
            // type submitComment sets.
            HttpResult<ServiceComment> httpResult = WebImplement.getEvaluateDetail(cs.getId(), "consulting");
            if (httpResult != null && httpResult.getCode() == 200) {

                Message message = new Message();
                message.obj = httpResult.getResult();
                message.what = GET_EVALUATE_SUCCESS;
                handler.sendMessage(message);

            } else {
                String str = "请求评价记录出错!";
                if ( httpResult != null) {
                    str = httpResult.getStr();
                }
                Message message = new Message();
                message.obj = str;
                message.what = ERROR;
                handler.sendMessage(message);
            }
        }
    };
}
