/*
 * Binds a list of chat log entries to rows of a consulting chat screen, picking one row layout per
 * entry and filling it. Each entry is classified by doAdapterType, which calls exactly one method
 * of an AdapterViewDo callback or none. getItemViewType turns those calls into view type ids,
 * getRow inflates the matching layout and fills a ViewHolder, and getView binds the entry's data
 * into that holder. Clicks go back to the owning activity, and some bindings also call its start
 * or stop consultation checks. A Handler carries local image loads and error toasts; the resend
 * dialog and the image viewer's static large-image listener are set from click handlers.
 */
package com.pelleria.tencentim.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.ImageUtils;
import com.pelleria.lib.util.StringUtils;
import com.pelleria.lib.util.entity.chatlog.ChatLog;
import com.pelleria.lib.util.entity.chatlog.ChatLogDetail;
import com.pelleria.tencentim.Constant;
import com.pelleria.tencentim.R;
import com.pelleria.tencentim.WLOG;
import com.pelleria.tencentim.activity.ConsultingImActivity;
import com.pelleria.tencentim.activity.ShowBigImageActivity;
import com.pelleria.tencentim.common.HttpResult;
import com.pelleria.tencentim.common.WebImplement;
import com.pelleria.tencentim.dialog.ConfirmMessageDialog;
import com.pelleria.tencentim.entity.Course;
import com.pelleria.tencentim.entity.ImSystemMsg;
import com.pelleria.tencentim.entity.ImTestIMsg;
import com.pelleria.tencentim.entity.TestD;
import com.pelleria.tencentim.init.WarmIm;
import com.pelleria.tencentim.listener.VoicePlayClickListener;
import com.pelleria.tencentim.wight.CircularImage;

import java.util.List;

/**
 * 聊天适配器
 */
public class ConsultingImAdapter extends BaseAdapter {

    /**
     * The owning activity. It is used for inflation, toasts and starting activities, and it
     * receives every click and consultation check callback, so it must stay valid while rows are
     * bound.
     */
    private ConsultingImActivity context;

    private LayoutInflater inflater;

    /**
     * Holds the caller's list reference, not a copy, so the caller's later changes show up once
     * the adapter is told the data changed.
     */
    private List<ChatLog> list;

    private String sendUsername;
    private String toUsername;
    private String sendPhoto;
    private String toPhoto;

    /**
     * Selects role-specific behaviour: the text branch in getSystemText, whether voice rows are
     * shown, the intervene note, the evaluate button label and the recommend layout for testi
     * rows.
     */
    private boolean isConsultant;

    /**
     * Handler message codes. SET_LOCALIMAGE carries an Object[] of {file path, ImageView}; ERROR
     * carries an optional message String.
     */
    private static final int SET_LOCALIMAGE = 1;
    private static final int ERROR = 2;
    /**
     * One dialog shared by every row's resend icon. It is created on the first click and reused
     * afterwards.
     */
    private ConfirmMessageDialog confirmDialog;
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the adapter. Image setting and toasts are posted here so they happen on that
     * thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_LOCALIMAGE:
                    Object[] tObjects = (Object[]) msg.obj;
                    String uri = (String) tObjects[0];
                    ImageView imageview = (ImageView) tObjects[1];
                    // The bitmap is decoded from disk when the message is handled, not when
                    // imageView queues the message.
                    Bitmap bitmap = ImageUtils.getDiskBitmap(uri);
                    imageview.setImageBitmap(bitmap);
                    break;
                case ERROR:
                    String str = null;
                    if(msg.obj != null){
                        str = (String)msg.obj;
                    }
                    // A null or missing message string falls back to a fixed connection-failure
                    // text shown as a short toast; a server string is shown as a long toast.
                    if(str != null){
                        StringUtils.makeTextLong(context,str);
                    }
                    else{
                        StringUtils.makeText(context,"无法连接到服务器，请稍后再试");
                    }
                    break;
            }
        }
    };

    /**
     * Leaves the photos and usernames null and isConsultant false. In that state setHeadPhoto
     * loads nothing, getSystemText uses customer text and voice rows are hidden.
     */
    public ConsultingImAdapter(ConsultingImActivity context, List<ChatLog> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    /**
     * Full constructor. Photo values are relative paths that setHeadPhoto appends to
     * WarmIm.serverBaseUrl.
     */
    public ConsultingImAdapter(ConsultingImActivity context, List<ChatLog> list, String sendPhoto, String toPhoto, String sendUsername, String toUsername, boolean isConsultant) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.sendPhoto = sendPhoto;
        this.toPhoto = toPhoto;
        this.sendUsername = sendUsername;
        this.toUsername = toUsername;
        this.isConsultant = isConsultant;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when entries are inserted or
        // removed.
        return i;
    }

    /**
     * Type ids run 0 to 7, so this must stay at 8 or more; a larger id from getItemViewType would
     * break row recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 8; //至少返回聊天消息类型的总数 必须大于等于1
    }


    @Override
    public int getItemViewType(int position) {
        final ChatLog data = list.get(position); //当前消息
        // Chat rows split into sent (1) and received (2) layouts. All single-line system-style
        // rows share 3, sent recommendations 4, received recommendations 7, voice call 5, test-I
        // recommendation 6. Anything
        // doAdapterType does not route returns 0.
        return doAdapterType(data, new AdapterViewDo() {
            @Override
            public int doChat() {
                int viewType = 0;
                String bodyType = data.getBodyType();
                // A null body type throws here, because a String switch dereferences its argument.
                // Body types other than txt, img and audio follow the same sent and received split.
                switch (bodyType) {
                    case "txt"://文本
                    case "img"://图片
                    case "audio"://声音
                    default:
                        if (data.isSend()) {
                            viewType = 1; //发送消息
                        } else {
                            viewType = 2; //接收消息
                        }
                        break;
                }
                return viewType;
            }

            @Override
            public int doSystem() {
                return 3;
            }

            @Override
            public int doVoice() {
                return 5;
            }

            @Override
            public int doTest() {
                // Test and course recommendations share types 4 and 7 because getRow inflates the
                // same send or received recommend layout for both.
                return data.isSend() ? 4 : 7;
            }

            @Override
            public int doCourse() {
                return data.isSend() ? 4 : 7;
            }

            @Override
            public int doProvided() {
                return 3;
            }

            @Override
            public int doTime() {
                return 3;
            }

            @Override
            public int doTestI() {
                // One type serves every testi entry. getRow picks its layout from isConsultant,
                // which is fixed for the adapter, so all type 6 rows still share a single layout.
                return 6;
            }

            @Override
            public int doStart() {
                return 3;
            }

            @Override
            public int doCommented() {
                return 3;
            }

            @Override
            public int doCustomEndServ() {
                return 3;
            }
        });
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatLog data = list.get(position); //当前消息

        final ViewHolder holder;
        final View row;
        // A recycled convertView always comes from a row of the same view type. Its holder
        // therefore already has the views that this entry's binder expects.
        if (convertView == null) {
            holder = new ViewHolder();
            row = getRow(data, holder);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            row = convertView;
        }

        if (data == null) return row;


        final ViewHolder finalHolder = holder;
        final View finalView = row;
        // The bind callbacks return 0 because only their side effects matter here. An entry that
        // doAdapterType does not route gets no binding, which matches the blank view getRow
        // creates for it.
        doAdapterType(data, new AdapterViewDo() {
            @Override
            public int doChat() {
                chatMsgView(finalHolder, data);
                return 0;
            }

            @Override
            public int doSystem() {
                systemMsgView(finalHolder, data);
                return 0;
            }

            @Override
            public int doVoice() {
                voiceView(finalHolder, data, finalView);
                return 0;
            }

            @Override
            public int doTest() {
                testMsgView(finalHolder, data, finalView);
                return 0;
            }

            @Override
            public int doCourse() {
                courseMsgView(finalHolder, data, finalView);
                return 0;
            }

            @Override
            public int doProvided() {
                evaluateMsgView(finalHolder, data);
                return 0;
            }

            @Override
            public int doTime() {
                timeMsgView(finalHolder, data);
                return 0;
            }

            @Override
            public int doTestI() {
                testIMsgView(finalHolder, data, finalView);
                return 0;
            }

            @Override
            public int doStart() {
                startMsgView(finalHolder, data, finalView);
                return 0;
            }

            @Override
            public int doCommented() {
                commentedMsgView(finalHolder, data);
                return 0;
            }

            @Override
            public int doCustomEndServ() {
                customEndServView(finalHolder, data);
                return 0;
            }
        });

        return row;


    }

    /**
     * Shows the role-specific end-of-service text without a click link. It then calls
     * stopConsultCheck, and that call repeats every time this row is bound, for example while
     * scrolling.
     */
    private void customEndServView(ViewHolder holder,ChatLog data) {
        //系统消息
        ImSystemMsg msgI = JSON.parseObject(data.getBodyMsg(), ImSystemMsg.class);

        String text = getSystemText(msgI);
        holder.tvSystemMsg.setText(text);
        holder.tvSystemMsgClick.setVisibility(View.GONE);

        //停止咨询确认
        context.stopConsultCheck();
    }

    /**
     * The row stays in the list but is set GONE for non-consultants. Visibility is set in both
     * branches because a recycled voice row may carry the other state. A click opens the voice
     * detail for the entry's service id.
     */
    private void voiceView(ViewHolder holder,final ChatLog data, View row) {
        if(!isConsultant){
            row.setVisibility(View.GONE);
        }else{
            row.setVisibility(View.VISIBLE);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.clickVoiceDetail(data.getServiceId(),context);
            }
        });
    }


    /**
     * Uses the plain system text and then calls startConsultCheck on every bind of this row.
     */
    private void startMsgView(ViewHolder holder,ChatLog data, View row) {
        systemMsgView(holder,data);
        //开始咨询确认
        context.startConsultCheck();
    }

    /**
     * Parses the body as JSON into an ImTestIMsg and fills the title, description and image. The
     * image path is relative and is prefixed with the server base url. A click opens the
     * recommendation by its test id.
     */
    private void testIMsgView(final ViewHolder holder,final ChatLog data, View row) {
        //试题推荐
        final ImTestIMsg msgI = JSON.parseObject(data.getBodyMsg(), ImTestIMsg.class);

        holder.tvRecomDescr.setText(msgI.getDescr());
        holder.tvRecomTitle.setText(msgI.getTitle());
        ImageLoader.getInstance().displayImage(WarmIm.serverBaseUrl + msgI.getImg(), holder.ivRecomImg);

        if (!data.isSend()) {
            setHeadPhoto(holder, false);
        } else {
            setHeadPhoto(holder, true);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.clickTestIRecommend(msgI.getTestIId(),context);
            }

        });
    }

    /**
     * Time rows show the body string as it is, with no JSON parsing, and hide the click link left
     * over from a recycled system row.
     */
    private void timeMsgView(ViewHolder holder, ChatLog data) {
        String text = data.getBodyMsg();

        holder.tvSystemMsg.setText(text);
        holder.tvSystemMsgClick.setVisibility(View.GONE);
    }

    /**
     * Same binding as the testi row, but the body is parsed as a TestD, its simple description is
     * used and a click passes the TestD id.
     */
    private void testMsgView(ViewHolder holder, ChatLog data, View row) {
        //试题推荐
        final TestD testD = JSON.parseObject(data.getBodyMsg(), TestD.class);

        holder.tvRecomDescr.setText(testD.getSimpleDescr());
        holder.tvRecomTitle.setText(testD.getTitle());
        ImageLoader.getInstance().displayImage(WarmIm.serverBaseUrl + testD.getImg(), holder.ivRecomImg);

        if (!data.isSend()) {
            setHeadPhoto(holder, false);
        } else {
            setHeadPhoto(holder, true);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.clickTestRecommend(testD.getId(),context);
            }
        });
    }

    /**
     * The body is parsed as a Course. The name goes to the title, the description to the text and
     * the cover path to the image; a click passes the course id.
     */
    private void courseMsgView(ViewHolder holder, ChatLog data, View row) {
        //课程推荐
        final Course course = JSON.parseObject(data.getBodyMsg(), Course.class);

        holder.tvRecomDescr.setText(course.getDescription());
        holder.tvRecomTitle.setText(course.getName());
        ImageLoader.getInstance().displayImage(WarmIm.serverBaseUrl + course.getCover(), holder.ivRecomImg);

        if (!data.isSend()) {
            setHeadPhoto(holder, false);
        } else {
            setHeadPhoto(holder, true);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.clickCourseRecommend(course.getId(),context);
            }
        });
    }

    /**
     * Parses the body as an ImSystemMsg and hides the click link, which commented and evaluate
     * rows on the same layout may have made visible.
     */
    private void systemMsgView(ViewHolder holder, ChatLog data) {
        //系统消息
        ImSystemMsg msg = JSON.parseObject(data.getBodyMsg(), ImSystemMsg.class);

        String text = getSystemText(msg);
        holder.tvSystemMsg.setText(text);
        holder.tvSystemMsgClick.setVisibility(View.GONE);
    }

    /**
     * Shared text beats role text. For example, with both null and isConsultant true the provider
     * text is returned. If the chosen role text is null, null is returned and the TextView shows
     * nothing.
     */
    private String getSystemText(ImSystemMsg msg) {
        String text = "";
        if(msg.getBoth() != null){
            text = msg.getBoth();
        }
        else{
            if(isConsultant){
                text = msg.getProvider();
            }else{
                text = msg.getCustomer();
            }
        }
        return text;
    }

    /**
     * Adds a visible view link that passes the message's service id to clickCommented. It calls
     * stopConsultCheck on every bind.
     */
    private void commentedMsgView(ViewHolder holder, ChatLog data) {
        //系统消息

        final ImSystemMsg msg = JSON.parseObject(data.getBodyMsg(), ImSystemMsg.class);

        String text = getSystemText(msg);
        holder.tvSystemMsg.setText(text);

        holder.tvSystemMsgClick.setVisibility(View.VISIBLE);
        holder.tvSystemMsgClick.setText(" 查看 ");

        holder.tvSystemMsgClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.clickCommented(msg.getServiceId());
            }
        });

        //停止咨询确认
        context.stopConsultCheck();
    }


    /**
     * The link label depends on the role: clients get the evaluate label and consultants the
     * report label. Both route to clickEvaluate with the message's service id. stopConsultCheck
     * runs on every bind.
     */
    private void evaluateMsgView(ViewHolder holder, ChatLog data) {
        //系统消息

        final ImSystemMsg msg = JSON.parseObject(data.getBodyMsg(), ImSystemMsg.class);


        String text = getSystemText(msg);
        holder.tvSystemMsg.setText(text);

        holder.tvSystemMsgClick.setVisibility(View.VISIBLE);

        if(!isConsultant){
            //评价
            holder.tvSystemMsgClick.setText(" 评价 ");
        }
        else{
            holder.tvSystemMsgClick.setText(" 填写报告 ");
        }


        holder.tvSystemMsgClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WLOG.d("clickEvaluate ");
                context.clickEvaluate(msg.getServiceId());
            }
        });

        //停止咨询确认
        context.stopConsultCheck();
    }

    /**
     * Hides the picture, audio and length views first, because a recycled row may still show them
     * from another body type. Only the part that matches this entry's body type is then made
     * visible.
     */
    private void chatMsgView(final ViewHolder holder, final ChatLog data) {
        holder.rlImPictureLayout.setVisibility(View.GONE);
        holder.llImAudioLayout.setVisibility(View.GONE);
        holder.tv_length.setVisibility(View.GONE);
        String bodyType = data.getBodyType();

        // iv_unread_voice is looked up only for received rows, so it is touched only on this
        // branch.
        if (!data.isSend()) {
            holder.iv_unread_voice.setVisibility(View.GONE);
            setHeadPhoto(holder, false);
        } else {
            setHeadPhoto(holder, true);
        }

        //意图显示

        holder.tvIntervene.setVisibility(View.GONE);

        // The intervene note is hidden first and shown only to consultants when the entry has
        // intervene data. In that case the activity is also asked to adjust the list border.
        if(isConsultant && data.getChatIntervene() != null){
            //被干涉了
            holder.tvIntervene.setText(data.getChatIntervene().getText());
            holder.tvIntervene.setVisibility(View.VISIBLE);

            //调整列表边界
            context.listBorder();

        }

        setResend(holder, data);

        holder.tvImText.setVisibility(View.GONE);
        holder.ll_loading.setVisibility(View.GONE);
        // A body type other than txt, img or audio leaves every body part hidden. A null body type
        // throws, because a String switch dereferences its value.
        switch (bodyType) {
            case "txt":
                holder.tvImText.setVisibility(View.VISIBLE);
                holder.tvImText.setText(data.getBodyMsg());
                break;
            case "img":
                holder.rlImPictureLayout.setVisibility(View.VISIBLE);
                imageView(data, holder);
                break;
            case "audio":
                holder.llImAudioLayout.setVisibility(View.VISIBLE);
                audioView(data, holder);
                break;
        }

        String msgStatus = data.getMsgStatus();


        // ERROR shows the resend icon, SUCCESS hides both indicators, and an empty status means
        // still sending, so the loading view is shown. Any other value leaves msg_status as the
        // recycled row had it. A null status throws.
        switch (msgStatus) {
            case "ERROR":
                holder.ll_loading.setVisibility(View.GONE);
                holder.msg_status.setVisibility(View.VISIBLE);

                break;
            case "SUCCESS":
                holder.ll_loading.setVisibility(View.GONE);
                holder.msg_status.setVisibility(View.GONE);
                break;
            case "":
                holder.ll_loading.setVisibility(View.VISIBLE);
                holder.msg_status.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Picks the sender or receiver photo. When that photo is null nothing is loaded, so a recycled
     * row keeps whatever avatar it already showed.
     */
    private void setHeadPhoto(ViewHolder holder, boolean isSend) {
        if (isSend) {
            if (sendPhoto != null) {
                ImageLoader.getInstance().displayImage(WarmIm.serverBaseUrl + sendPhoto, holder.ivImHead);
            }
        } else {
            if (toPhoto != null) {
                ImageLoader.getInstance().displayImage(WarmIm.serverBaseUrl + toPhoto, holder.ivImHead);
            }
        }
    }

    /**
     * A click asks for confirmation with the shared dialog. The resend of this row's entry is
     * triggered from the dialog's dismiss listener.
     */
    private void setResend(final ViewHolder holder, final ChatLog data) {
        holder.msg_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmMessageDialog(context, R.style.shareDialog, "确定重发?", "重发", "取消");
                }
                // When the dialog is already showing, the click is ignored. Otherwise the dismiss
                // listener is replaced, so the resend targets the row clicked last.
                if (!confirmDialog.isShowing()) {
                    confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (context instanceof ConsultingImActivity) {
                                context.resendMsg(data);
                            }
                        }
                    });
                    confirmDialog.show();
                }
            }
        });
    }

    /**
     * Shows an image message and sets the click that opens the full viewer. The ImageView tag
     * records the key last loaded into it, so rebinding the same entry does not load the image
     * again.
     */
    private void imageView(final ChatLog data, final ViewHolder holder) {

        // Only sent entries that still have a file path are read from local disk. Every other
        // image comes from its body url.
        final boolean isLocalFile = data.isSend() && data.getFilePath() != null;

        WLOG.d("data.isSend():"+data.isSend());
        WLOG.d("path:"+data.getFilePath());


        if (isLocalFile) {
            final String tag = (String) holder.ivImPicture.getTag();
            String path = data.getFilePath();
            // The local path is used as the tag key. The bitmap is set later by the handler, and
            // the tag is written now, so a fast rebind does not queue a second load.
            if (tag == null || !tag.equals(path)) {
                Message msg = new Message();
                msg.what = SET_LOCALIMAGE;
                msg.obj = new Object[]{
                        data.getFilePath(), holder.ivImPicture};
                handler.sendMessage(msg);
                holder.ivImPicture.setTag(path);
            }
        } else {
            final String tag = (String) holder.ivImPicture.getTag();
            // This path is built from the uuid only to serve as the tag key; the picture itself is
            // loaded from the body url.
            String path = Constant.PHOTO_PATH +data.getUuid()+"type3.png";
            if (tag == null || !tag.equals(path)) {
                ImageLoader.getInstance().displayImage(data.getBodyUrl(), holder.ivImPicture);
                holder.ivImPicture.setTag(path);
            }
        }

        //在聊天窗口中获取大图的业务回调

        holder.rlImPictureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            Intent intent = new Intent(context, ShowBigImageActivity.class);
                WLOG.d("finalIsLocalFile:"+isLocalFile);

                if (isLocalFile) {
                    intent.putExtra("path", data.getFilePath());
                    intent.putExtra("showType", "local");
                } else {
                    ShowBigImageActivity.LargeImage largeImage = new ShowBigImageActivity.LargeImage();
                    largeImage.fileName = data.getUuid()+"type3.png";
                    largeImage.url = data.getBodyUrl();
                    largeImage.path = Constant.PHOTO_PATH;
                    intent.putExtra("urlImage", largeImage);
                    intent.putExtra("showType", "url");
                }


                    // The listener is a static field on the viewer, so each image click overwrites
                    // it. The viewer therefore asks the entry clicked last for a larger image.
                    ShowBigImageActivity.largeImageListener = new ShowBigImageActivity.GetLargeImageListener() {

                        @Override
                        public ShowBigImageActivity.LargeImage getLargeImageUrl() {

                            ShowBigImageActivity.LargeImage largeImage = null;

                            //获取服务器url
                            if(data.getDetails() != null && data.getDetails().size() > 0) {
                                WLOG.d("detail");

                                // The loop does not break, so when several details have image type
                                // 1, the last one wins. The file name uses the type2 suffix.
                                for(ChatLogDetail detail:data.getDetails()){
                                    if (detail.getImageType() != null && detail.getImageType() == 1) {
                                        largeImage = new ShowBigImageActivity.LargeImage();
                                        largeImage.fileName = data.getUuid()+"type2.png";
                                        largeImage.url = detail.getBodyUrl();
                                        largeImage.path = Constant.PHOTO_PATH;
                                    }
                                }
                            }
                            else if(data.getId() != 0L){
                                WLOG.d("id");

                                // Reached only when the entry has no cached details and a non-zero
                                // server id; the details are fetched through getChatLogDetail.
                                largeImage = getChatLogDetail(data);
                            }
                            WLOG.d("large:"+largeImage);

                            return largeImage;
                        }
                    };

                context.startActivity(intent);
            }
        });


    }

    /**
     * Fetches the entry's image details from the server. On code 200 it returns the first detail
     * with image type 2 as a LargeImage, or null when there is none. On any other code it posts
     * the server text as an ERROR toast and returns null.
     */
    private ShowBigImageActivity.LargeImage getChatLogDetail(ChatLog data) {


        HttpResult<List<ChatLogDetail>> httpResult = WebImplement.getChatLogDetail(data.getId());
        ShowBigImageActivity.LargeImage largeImage = null;
        if(httpResult.getCode() == 200){
            //获取服务器url
            List<ChatLogDetail> list = httpResult.getResult();
            // Caches the fetched details on the entry. A later request for the same entry then
            // takes the cached-details branch in imageView and makes no new fetch.
            data.setDetails(list);
            ChatLogDetail middle = null;
            for(ChatLogDetail detail:list){
                if(detail.getImageType() != null && detail.getImageType() == 2){
                    middle = detail;
                    break;
                }
            }
            if(middle != null){
                largeImage = new ShowBigImageActivity.LargeImage();
                largeImage.fileName = data.getUuid()+"type2.png";
                largeImage.url = middle.getBodyUrl();
                largeImage.path = Constant.PHOTO_PATH;
            }

            return largeImage;

        }
        else{
            // The error goes through the handler, so the toast is shown on the handler's looper
            // thread, whichever thread made this call.
            String str = httpResult.getStr();
            Message msg = new Message();
            msg.obj = str;
            msg.what = ERROR;
            handler.sendMessage(msg);

            return null;
        }
    }

    /**
     * Binds the audio duration, play animation, unread dot and download progress. It also installs
     * a VoicePlayClickListener that receives this adapter and the row's icon views.
     */
    private void audioView(ChatLog data, ViewHolder holder) {
        if (data.getBodyLength() != null) {
            // The body length must be a decimal integer string, otherwise parseInt throws. For
            // example "5" shows 5" and "0" makes the label INVISIBLE, so it keeps its space. A
            // null length leaves the label GONE, as chatMsgView set it.
            if (Integer.parseInt(data.getBodyLength()) > 0) {
                holder.tv_length.setText(data.getBodyLength() + "\"");
                holder.tv_length.setVisibility(View.VISIBLE);
            } else {
                holder.tv_length.setVisibility(View.INVISIBLE);
            }
        }

        holder.llImAudioLayout.setOnClickListener(new VoicePlayClickListener(data, holder.ivImAudio, holder.iv_unread_voice, this, context));
        // Play state lives in static fields of VoicePlayClickListener. Only the row whose message
        // id matches the playing id shows the animation, so a recycled row does not keep animating
        // for another message.
        if (VoicePlayClickListener.playMsgId != null && VoicePlayClickListener.playMsgId.equals(data.getMsgId()) && VoicePlayClickListener.isPlaying) {
            if (data.isSend()) {
                holder.ivImAudio.setImageResource(R.drawable.voice_to_icon);
            } else {
                holder.ivImAudio.setImageResource(R.drawable.voice_from_icon);
            }
            // The cast requires that the voice_to_icon and voice_from_icon drawables are animation
            // lists.
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivImAudio.getDrawable();
            animationDrawable.start();
        } else {
            if (data.isSend()) {
                holder.ivImAudio.setImageResource(R.drawable.chatto_voice_playing);
            } else {
                holder.ivImAudio.setImageResource(R.drawable.chatfrom_voice_playing);
            }
        }


        if (!data.isSend()) {
            if (data.isListened()) {
                // 隐藏自己未播放这条语音消息时右上角的小红点
                holder.iv_unread_voice.setVisibility(View.GONE);
            } else {
                holder.iv_unread_voice.setVisibility(View.VISIBLE);
            }

            // Only a PROGRESS file status shows the progress bar. Any other status, or a null one,
            // hides it.
            if (data.getFileStatus() != null) {
                switch (data.getFileStatus()) {
                    case "PROGRESS":
                        holder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A one-element array lets the anonymous callbacks hand back the inflated row. When
     * doAdapterType runs no callback, an empty view is returned.
     */
    private View getRow(final ChatLog data, final ViewHolder holder) {
        final View[] row = new View[1];
        doAdapterType(data, new AdapterViewDo() {

            @Override
            public int doSystem() {
                row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_system, null);
                initSystemHolder(holder, row[0], data);
                return 0;
            }

            @Override
            public int doChat() {
                if (data.isSend()) {
                    row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_send, null);
                } else {
                    row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_received, null);
                }
                initMsgHolder(holder, row[0], data);
                return 0;
            }

            @Override
            public int doVoice() {
                row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_voice, null);
                initVoiceHolder(holder, row[0], data);
                return 0;
            }

            @Override
            public int doTest() {
                if (data.isSend()) {
                    row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_send_recommend, null);
                } else {
                    row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_received_recommend, null);
                }
                initRecommendHolder(holder, row[0], data);
                return 0;
            }

            @Override
            public int doCourse() {
                if (data.isSend()) {
                    row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_send_recommend, null);
                } else {
                    row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_received_recommend, null);
                }
                initRecommendHolder(holder, row[0], data);
                return 0;
            }


            @Override
            public int doProvided() {
                row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_system, null);
                initSystemHolder(holder, row[0], data);
                return 0;
            }

            @Override
            public int doTime() {
                row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_system, null);
                initSystemHolder(holder, row[0], data);
                return 0;
            }

            @Override
            public int doTestI() {
                // The testi layout depends on the viewer's role, not on isSend. Clients get the
                // send-style layout and consultants the received-style one.
                if (!isConsultant) {
                    row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_send_recommend, null);
                } else {
                    row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_received_recommend, null);
                }
                initRecommendHolder(holder, row[0], data);
                return 0;
            }

            @Override
            public int doStart() {
                row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_system, null);
                initSystemHolder(holder, row[0], data);
                return 0;
            }

            @Override
            public int doCommented() {
                row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_system, null);
                initSystemHolder(holder, row[0], data);
                return 0;
            }

            @Override
            public int doCustomEndServ() {
                row[0] = inflater.inflate(com.pelleria.tencentim.R.layout.consulting_im_row_system, null);
                initSystemHolder(holder, row[0], data);
                return 0;
            }
        });

        if (row[0] == null) {
            row[0] = new View(context);
        }
        return row[0];
    }

    /**
     * Looks up the avatar and recommendation views. The avatar click is wired once here, at
     * inflation, with this entry. The holder keeps that listener when the row is recycled.
     */
    private void initRecommendHolder(ViewHolder holder, View row, ChatLog data) {
        holder.ivImHead = (CircularImage) row.findViewById(R.id.ivImHead);
        holder.tvRecomTitle = (TextView) row.findViewById(R.id.tvRecomTitle);
        holder.tvRecomDescr = (TextView) row.findViewById(R.id.tvRecomDescr);
        holder.ivRecomImg = (ImageView) row.findViewById(R.id.ivRecomImg);
        setHeadImgClick(holder, data);
    }

    private void initVoiceHolder(ViewHolder holder, View row, ChatLog data) {
        holder.tvVoiceMsg = (TextView) row.findViewById(R.id.tvVoiceMsg);
    }

    /**
     * Used for every single-line layout: system, time, provided, commented, start and
     * customEndServ rows.
     */
    private void initSystemHolder(ViewHolder holder, View row, ChatLog data) {
        holder.tvSystemMsg = (TextView) row.findViewById(R.id.tvSystemMsg);
        holder.tvSystemMsgClick = (TextView) row.findViewById(R.id.tvSystemMsgClick);
    }

    private void initEvaluateHolder(ViewHolder holder, View row, ChatLog data) {
        holder.tvSystemMsg = (TextView) row.findViewById(R.id.tvSystemMsg);
        holder.tvSystemMsgClick = (TextView) row.findViewById(R.id.tvSystemMsgClick);
    }


    /**
     * Collects the views of a send or received chat row. On a recycled row the avatar click set
     * here keeps pointing at the entry the row was first inflated for.
     */
    private void initMsgHolder(ViewHolder holder, View row, ChatLog data) {

        holder.ivImHead = (CircularImage) row.findViewById(R.id.ivImHead);
        holder.rlImBodyLayout = (RelativeLayout) row.findViewById(R.id.rlImBodyLayout);

        holder.rlImPictureLayout = (RelativeLayout) row.findViewById(R.id.rlImPictureLayout);
        holder.ivImPicture = (ImageView) row.findViewById(R.id.ivImPicture);

        holder.llImAudioLayout = (LinearLayout) row.findViewById(R.id.llImAudioLayout);
        holder.ivImAudio = (ImageView) row.findViewById(R.id.ivImAudio);
        holder.tv_length = (TextView) row.findViewById(R.id.tv_length);

        if (!data.isSend()) {
            holder.iv_unread_voice = (ImageView) row.findViewById(R.id.iv_unread_voice);
        }

        holder.tvImText = (TextView) row.findViewById(R.id.tvImText);

        holder.ll_loading = (LinearLayout) row.findViewById(R.id.ll_loading);

        holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
        holder.percentage = (TextView) row.findViewById(R.id.percentage);
        holder.msg_status = (ImageView) row.findViewById(R.id.msg_status);

        holder.tvIntervene = (TextView)row.findViewById(R.id.tvIntervene);
        setHeadImgClick(holder, data);

    }

    /**
     * Reports an avatar tap to the activity with the given entry.
     */
    private void setHeadImgClick(ViewHolder holder, final ChatLog data) {
        holder.ivImHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.clickHeadImg(data);
            }
        });
    }

    /**
     * Caches the looked-up child views of one row. Only the fields for the inflated layout are
     * filled and the others stay null, so a holder must only be bound by the binder of its own
     * view type.
     */
    public static class ViewHolder {

        private CircularImage ivImHead;
        private RelativeLayout rlImBodyLayout;

        private RelativeLayout rlImPictureLayout;
        private ImageView ivImPicture;

        private LinearLayout llImAudioLayout;
        private ImageView ivImAudio;
        private TextView tvVoiceMsg;

        private ImageView iv_unread_voice;
        private TextView tv_length;

        private TextView tvImText;

        private LinearLayout ll_loading;

        private ProgressBar progressBar;

        private ImageView msg_status;

        private TextView percentage;


        private TextView tvSystemMsg;
        private TextView tvSystemMsgClick;

        private TextView tvRecomTitle;
        private TextView tvRecomDescr;
        private ImageView ivRecomImg;

        //意图

        private TextView tvIntervene;
    }

    /**
     * One method per kind of entry that doAdapterType routes. getItemViewType uses the int result
     * as the view type; getRow and getView return 0 and work only through side effects.
     */
    private abstract static class AdapterViewDo{
        public abstract int  doChat();
        public abstract int  doSystem();
        public abstract int doVoice();
        public abstract int doTest();
        public abstract int doCourse();
        public abstract int doProvided();
        public abstract int doTime();
        public abstract int doTestI();
        public abstract int doStart();
        public abstract int doCommented();
        public abstract int doCustomEndServ();
    }

    /**
     * Calls at most one callback method for the entry and returns that method's result, or 0 when
     * no method applies.
     */
    private int doAdapterType(ChatLog data, AdapterViewDo avd){
        // A non-null type other than chatmessage is routed only when it is AgoraVoice. Any other
        // such type logs and falls through to return 0 without calling anything.
        if (data.getType() != null && !data.getType().equals("chatmessage")) {
            switch(data.getType()) {
                case "AgoraVoice":
                    return avd.doVoice();//声音
                default:
                    WLOG.d("doElse");

                    break;
            }

        } else {
            // Reached when the type is null or chatmessage. Any body type other than custom counts
            // as an ordinary chat message, and a null body type throws here.
            if(!data.getBodyType().equals("custom")){ //自定义通知
                return avd.doChat();
            }else {
                // Custom entries are routed by msgType, and both system and systemServer map to
                // doSystem. A null msgType throws; an unlisted one runs no callback.
                if(data.getMsgType().equals("system") || data.getMsgType().equals("systemServer")){
                    return avd.doSystem();
                }else if(data.getMsgType().equals("test")){
                    return avd.doTest();
                }else if(data.getMsgType().equals("course")){
                    return avd.doCourse();
                }else if(data.getMsgType().equals("provided")){
                    return avd.doProvided();
                }else if(data.getMsgType().equals("commented")){
                    return avd.doCommented();
                }else if(data.getMsgType().equals("time")){
                    return avd.doTime();
                }else if(data.getMsgType().equals("testi")){
                    return avd.doTestI();
                }else if(data.getMsgType().equals("start")){
                    return avd.doStart();
                }else if(data.getMsgType().equals("customEndServ")){
                    return avd.doCustomEndServ();
                }
            }
        }
        // Reached for unrouted entries. Type 0 gets a blank View in getRow and no binding in
        // getView.
        return 0;
    }
}
