/*
 * Runs the booking screen for one consultant and one service type ("voice", "mix", or anything
 * else, which gets the picture-consulting labels), both read from the launching intent. A worker
 * thread loads the consultant's schedule slots and posts back through the Handler, which builds a
 * per-day grid and then loads a coupon. The user picks contiguous 30-minute slots one day at a
 * time, and every click recomputes timeCount, the commit limits and, for voice and mix, the price
 * minus any coupon. Committing a non-voice booking first checks the price with the server and may
 * show a status dialog. Then an order is created and the user is handed to PaymentActivity.
 */
package com.renritor.warmapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.DateAdapter;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.ConfirmMessageDialog;
import com.renritor.warmapp.dialog.ConsultingUsedVoluntaryDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.CustomServiceDialog;
import com.renritor.warmapp.dialog.FeedBackDialog;
import com.renritor.warmapp.dialog.IMConsultingNeedKnowDialog;
import com.renritor.warmapp.dialog.NoVoluntaryDialog;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.entity.ServicePrice;
import com.renritor.warmapp.entity.ServiceScheduler;
import com.renritor.warmapp.entity.httpEntity.HttpResult;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.payment.Coupon;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.pelleria.lib.util.entity.user.User;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 预约
 *
 */

public class BookServiceActivity extends Activity implements View.OnClickListener {

    /**
     * The activity itself, used for resources and dialogs, and also read by the worker runnables
     * for the network check.
     */
    private Context context;

    private TextView centerTitle;
    private LinearLayout backLL, shareLL, helpLL;
    private TextView helpTV;

    private TextView tvCustomService;

    private GridView gridView;
    private ImageView prevImage, nextImage;
    private TextView dateTV;
    private TextView consultantNameTV, serviceTypeTV, beginTimeTV, priceTV, voiceTimeTV, totalPriceTV, timePointTV;
    private LinearLayout voiceLL;

    /**
     * Consultant passed under "cu" inside the "bundle" extra; when it is null, initData does
     * nothing, so no schedule is ever requested.
     */
    private ConsultantUser cu;

    private Button commitButton;

    /**
     * Drives every branch: "voice" and "mix" are matched explicitly; initData treats anything else
     * as picture consulting, while commitLimit and ckeckServiceTime match "im" and treat any other
     * value as voice.
     */
    private String serviceType;

    private DateAdapter adapter;

    /**
     * Built lazily by submitConsultingService and reused on later submits; after a successful
     * order it is completed and sent to PaymentActivity.
     */
    private ConsultingService cs;
    private ServiceOrder so;

    /**
     * dateStr is the label shown above the grid; currentLong is local midnight of the displayed
     * day, and todayLong is local midnight of today, the lower bound for paging.
     */
    private String dateStr;
    private long currentLong, todayLong;

    private CustomProgressDialog progressDialog;

    private LinearLayout couponLL;
    private TextView couponPriceTV;//优惠券金额
    private Coupon coupon;

    /**
     * All three amounts are decimal strings parsed with BigDecimal; payAmount is totalAmount minus
     * couponAmount, clamped at zero.
     */
    private String totalAmount = "0";//咨询总费用 用于计算时使用
    private String payAmount = "0";//支付费用 用于显示 不同于totalAMount的是 它少于等于 totalAmount
    private String couponAmount = "0";//优惠券费用

    /**
     * list holds every slot returned by the server, and selection flags are set on its items;
     * currentDayList is the displayed day's subset handed to the adapter.
     */
    private List<ServiceScheduler> list;
    private List<ServiceScheduler> currentDayList;

    private CustomServiceDialog cusomServiceDialog;

    /**
     * Count of selected half-hour slots, changed only by selectDate and notSelectDate; it drives
     * the limits and the minutes used in pricing.
     */
    private int timeCount;

    /**
     * Filled by initData from the consultant's price entries by commMode; the voice branch reads
     * voiceSP, the mix branch mixSP and the picture branch imSP, so the matching entry must exist.
     */
    private ServicePrice voiceSP;
    private ServicePrice mixSP;
    private ServicePrice imSP;

    /**
     * Taken from the "imIsVoluntary" extra; submitConsultingService forces it to 0 for voice and
     * lets a server map override it.
     */
    private int consultingIsVoluntary = 0;//默认未义诊状态

    /**
     * Blocks a second commit while a request is running; the Handler clears it after a price check
     * result, an order result, a server error (100) or no network (200).
     */
    private boolean isCommit = false;

    /**
     * Request code for the microphone permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int AUDIO=257;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        //友盟统计
        MobclickAgent.onEvent(context, "inBookTime");

        // Created before initData because initData shows it while the schedule loads.
        progressDialog = AppUtils.createDialog(context);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            cu = (ConsultantUser) bundle.getSerializable("cu");
        }

        // For non-voice types totalAmount starts as the "imPrice" extra; initData resets it to "0"
        // for voice and mix, so only the picture type keeps it.
        serviceType = intent.getStringExtra("serviceType");
        totalAmount = intent.getStringExtra("imPrice");
        consultingIsVoluntary = intent.getIntExtra("imIsVoluntary", 0);

        // The layout must be set before initView looks up views, and initView must run before
        // initData, which writes into those views and relies on currentLong.
        setContentView(R.layout.book_service_activity);
        initView();
        initData();
        // On API 23 and above the microphone permission is requested at runtime; the result
        // arrives in onRequestPermissionsResult under request code AUDIO.
        if (Build.VERSION.SDK_INT >= 23){
            String[]permissions={Manifest.permission.RECORD_AUDIO};
            for (String str:permissions){
                if (this.checkSelfPermission(str)!= PackageManager.PERMISSION_GRANTED){
                    this.requestPermissions(permissions,AUDIO);
                }
            }
        }
    }

    /**
     * Only reacts to request code AUDIO: a denied microphone permission shows a long toast and is
     * not requested again, and any other permission in the result goes to the superclass handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case AUDIO:
                for (int i=0;i<permissions.length;i++){
                    switch (permissions[i]){
                        case Manifest.permission.RECORD_AUDIO:
                            if (grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                                Toast.makeText(this,"禁用麦克风权限会导致无法录音请在系统中开启",Toast.LENGTH_LONG).show();
                            }
                            break;
                        default:
                            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Binds views, wires click handling to this activity and sets the starting day. The coupon row
     * is not wired here; getCouponSuccess does that once a coupon lookup has finished.
     */
    private void initView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        backLL = (LinearLayout) findViewById(R.id.back_ll);
        shareLL = (LinearLayout) findViewById(R.id.share_LL);
        helpLL = (LinearLayout) findViewById(R.id.help_ll);
        helpTV = (TextView) findViewById(R.id.help_tv);

        gridView = (GridView) findViewById(R.id.gird_view);
        prevImage = (ImageView) findViewById(R.id.prev_img);
        nextImage = (ImageView) findViewById(R.id.next_img);
        dateTV = (TextView) findViewById(R.id.date_tv);
        consultantNameTV = (TextView) findViewById(R.id.consultant_name_tv);
        serviceTypeTV = (TextView) findViewById(R.id.service_type_tv);
        beginTimeTV = (TextView) findViewById(R.id.begin_time_tv);
        priceTV = (TextView) findViewById(R.id.price_tv);
        voiceTimeTV = (TextView) findViewById(R.id.voice_time_tv);
        voiceLL = (LinearLayout) findViewById(R.id.voice_ll);
        totalPriceTV = (TextView) findViewById(R.id.total_price_tv);
        timePointTV = (TextView) findViewById(R.id.time_point_tv);
        commitButton = (Button) findViewById(R.id.commit_button);

        couponLL = (LinearLayout) findViewById(R.id.coupon_ll);
        couponPriceTV = (TextView) findViewById(R.id.coupon_price_tv);


        tvCustomService = (TextView) findViewById(R.id.tvCustomService);
        tvCustomService.setOnClickListener(this);

        backLL.setOnClickListener(this);
        helpLL.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        prevImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        timePointTV.setOnClickListener(this);

        shareLL.setVisibility(View.GONE);

        // Formatting now as "yyyy-MM-dd" and parsing it back drops the time of day, so todayLong
        // is local midnight; canPrev compares against this exact value.
        todayLong = DateUtils.parseDate(DateUtils.parseString(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd").getTime();

        currentLong = todayLong;
        dateStr = getDate(currentLong);

        dateTV.setText(dateStr + "");

    }

    /**
     * Sorts the consultant's prices by commMode, with anything other than "voice" or "mix" landing
     * in imSP and a later entry replacing an earlier one. It then fills the title, labels and unit
     * price for the service type, hides the commit button until a valid selection exists, and
     * starts the schedule request behind the progress dialog.
     */
    private void initData() {
        if (cu != null) {
            if (cu.getServicePrice() != null) {
                List<ServicePrice> servicePriceList = cu.getServicePrice();
                for (ServicePrice sp : servicePriceList) {
                    if ("voice".equals(sp.getCommMode())) {
                        voiceSP = sp;
                    } else if("mix".equals(sp.getCommMode())){
                        mixSP = sp;
                    } else {
                        imSP = sp;
                    }
                }
            }
            // Requires cu.getConsultant() to be non-null.
            consultantNameTV.setText(cu.getConsultant().getName() + context.getResources().getString(R.string.book_voice_consultant_xinli));
            if ("voice".equals(serviceType)) {
                centerTitle.setText(context.getResources().getString(R.string.consulting_type_voice));
                serviceTypeTV.setText(context.getResources().getString(R.string.consulting_type_voice));

                helpTV.setText(context.getResources().getString(R.string.voice_consulting_need_know_title));
                totalPriceTV.setText(context.getResources().getString(R.string.total) + context.getResources().getString(R.string.amount_code) + "0");

                //开始做时间控制
                //30分钟一个单位时间
                timePointTV.setVisibility(View.VISIBLE);
                commitButton.setVisibility(View.GONE);
                timePointTV.setText(context.getResources().getString(R.string.min_30));
                // Voice and mix show a per-minute unit price and start the total at 0; the total
                // is rebuilt from timeCount as slots are picked.
                priceTV.setText(voiceSP.getPrice() + context.getResources().getString(R.string.yuan_mei_fenzhong));
                totalAmount = "0";
            } else if("mix".equals(serviceType)) {
                centerTitle.setText(context.getResources().getString(R.string.consulting_type_mix));
                serviceTypeTV.setText(context.getResources().getString(R.string.consulting_type_mix));

                helpTV.setText(context.getResources().getString(R.string.mix_consulting_need_know_title));
                totalPriceTV.setText(context.getResources().getString(R.string.total) + context.getResources().getString(R.string.amount_code) + "0");

                //开始做时间控制
                //30分钟一个单位时间
                timePointTV.setVisibility(View.VISIBLE);
                commitButton.setVisibility(View.GONE);
                timePointTV.setText(context.getResources().getString(R.string.book_time_lack) + "1" + context.getResources().getString(R.string.hour));
                priceTV.setText(mixSP.getSalePrice() + context.getResources().getString(R.string.yuan_mei_fenzhong));
                totalAmount = "0";
            } else {
                centerTitle.setText(context.getResources().getString(R.string.consulting_type_picture));
                serviceTypeTV.setText(context.getResources().getString(R.string.consulting_type_picture));

                helpTV.setText(context.getResources().getString(R.string.im_consulting_need_know_title));

                voiceLL.setVisibility(View.GONE);
                // The picture type shows the entry's price as the total directly, with no
                // slot-based recalculation, since commitLimit never reprices it.
                totalPriceTV.setText(context.getResources().getString(R.string.total) + context.getResources().getString(R.string.amount_code) + imSP.getPrice());

                timePointTV.setVisibility(View.VISIBLE);
                commitButton.setVisibility(View.GONE);
                timePointTV.setText(context.getResources().getString(R.string.book_time_lack) + "1" + context.getResources().getString(R.string.hour));
                priceTV.setText(imSP.getSalePrice() + context.getResources().getString(R.string.yuan_mei_xiaoshi));
            }

            // The dialog is dismissed by the Handler when the runnable posts a result.
            progressDialog.show();
            new Thread(getSchedulerRunnable).start();
        }
    }

    /**
     * what codes shared by the runnables and the Handler; the Handler also handles the literal
     * codes 100 (server error text) and 200 (no network).
     */
    private final int getSchedulerSuccess = 1;
    private final int checkPriceSuccess = 2;
    private final int getConsultingServiceOrderSuccess = 3;
    private final int getCouponSuccess = 4;

    /**
     * Runs on the main thread after the schedule arrives. It builds today's slot list, updates the
     * arrows, attaches a new adapter with the click listener, and only then starts the coupon
     * request, so the coupon lookup always follows a non-empty schedule load.
     */
    private void getSchedulerSuccess() {
        currentDayList = AppUtils.getDateByDay(currentLong, list);
        currentDayList = AppUtils.changeCurrentList(currentDayList);
        setNextPrev(currentLong);
        adapter = new DateAdapter(context, currentDayList, false);
        gridView.setAdapter(adapter);
        adapterChange();

        getCoupon();//获取可用优惠券
    }

    /**
     * The listener returns 0 when the click is refused or the slot cannot be booked, 1 when a slot
     * was selected and 2 when one was deselected.
     */
    private void adapterChange() {
        //adapter的点击事件的回调
        adapter.setOnDateClickListener(new DateAdapter.DateClickListener() {
            @Override
            public int onClick(List<ServiceScheduler> dateList, View view, int position) {
                int beSelected = 0;
                RelativeLayout textLL = (RelativeLayout) view.findViewById(R.id.text_ll);
                TextView textTV = (TextView) view.findViewById(R.id.text_tv);
                TextView textStateTV = (TextView) view.findViewById(R.id.text_state_tv);

                ServiceScheduler sc = dateList.get(position);
                ServiceScheduler previous = null;
                ServiceScheduler next = null;

                // Neighbours are looked up in the displayed day's list only; at the first or last
                // cell the missing side stays null.
                if ((position - 1) >= 0) {
                    previous = dateList.get(position - 1);
                }

                if ((position + 1) <= (dateList.size() - 1)) {
                    next = dateList.get(position + 1);
                }

                // Only a slot that is a working slot and is not reserved, not a buffer and not
                // timed out can change; any other slot returns 0 with no state touched.
                if (sc.getToWork() == 1 && sc.getReserved() == 0 && sc.getIsBuffer() == 0 && sc.getIsTimeOut() == 0) {
                    if (sc.getIsSelected() == 0) {
                        beSelected = 1;
                        // Looks across the whole list, so a selection on another day also counts
                        // as an existing selection.
                        String selectDate = getSelectDate(list);
                        if (StringUtils.isNotNull(selectDate)) {
                            //所选时间须与已选时间相连
                            if (previous == null && next != null && next.getIsSelected() == 0) {
                                AlertMessageDialog amd = new AlertMessageDialog(context, R.style.shareDialog,
                                        context.getResources().getString(R.string.have_book_time1)
                                                + DateUtils.parseString(DateUtils.parseDate(selectDate, "yyyy-MM-dd HH:mm:ss"), "MM月dd日"
                                                + context.getResources().getString(R.string.have_book_time2) + "\r\n"
                                                + context.getResources().getString(R.string.book_one_time)),
                                        context.getResources().getString(R.string.i_know_la));
                                amd.show();
                                return 0;
                            } else if (previous != null && previous.getIsSelected() == 0 && next == null) {
                                AlertMessageDialog amd = new AlertMessageDialog(context, R.style.shareDialog,
                                        context.getResources().getString(R.string.have_book_time1)
                                                + DateUtils.parseString(DateUtils.parseDate(selectDate, "yyyy-MM-dd HH:mm:ss"), "MM月dd日"
                                                + context.getResources().getString(R.string.have_book_time2) + "\r\n"
                                                + context.getResources().getString(R.string.book_one_time)),
                                        context.getResources().getString(R.string.i_know_la));
                                amd.show();
                                return 0;
                            } else if (previous != null && previous.getIsSelected() == 0 && next != null && next.getIsSelected() == 0) {
                                AlertMessageDialog amd = new AlertMessageDialog(context, R.style.shareDialog,
                                        context.getResources().getString(R.string.have_book_time1)
                                                + DateUtils.parseString(DateUtils.parseDate(selectDate, "yyyy-MM-dd HH:mm:ss"), "MM月dd日"
                                                + context.getResources().getString(R.string.have_book_time2) + "\r\n"
                                                + context.getResources().getString(R.string.book_one_time)),
                                        context.getResources().getString(R.string.i_know_la));
                                amd.show();
                                return 0;
                            } else {
                                //已经选择了其中一个
                                selectDate(textLL, textTV, textStateTV, sc.getStartTime(), list);
                            }
                        } else {
                            //选择第一个
                            selectDate(textLL, textTV, textStateTV, sc.getStartTime(), list);
                        }
                    } else {
                        //取消选中
                        if (previous != null && previous.getIsSelected() == 1 && next != null && next.getIsSelected() == 1) {
                            return beSelected;
                        }
                        notSelectDate(textLL, textTV, textStateTV, sc.getStartTime(), list);
                        beSelected = 2;
                    }

                    // After any change the start label, the commit limits and price, and then the
                    // over-limit warning are refreshed in that order.
                    setBeginTime(list);
                    commitLimit();
                    ckeckServiceTime();

                }

                return beSelected;
            }
        });
    }

    /**
     * Restyles the cell when its views exist, counts the slot and flags the matching item in the
     * full list. timeCount rises even if no item matches the start time.
     */
    private void selectDate(RelativeLayout textLL, TextView textTV, TextView textStateTV, String st, List<ServiceScheduler> list) {
        if (textTV != null) {
            textLL.setBackgroundResource(R.drawable.backend_3f907e_0dp);
            textTV.setTextColor(context.getResources().getColor(R.color.white));
            textStateTV.setText(context.getResources().getString(R.string.u_you_select));
            textStateTV.setTextColor(context.getResources().getColor(R.color.white));
        }

        timeCount ++;//预约条数加1

        ServiceScheduler ss = getDateItemByTime(st, list);
        if (ss != null) {
            ss.setIsSelected(1);
        }
    }

    /**
     * timeCount always drops by one, but the flag and the cell styling are reset only when an item
     * with that start time is found.
     */
    private void notSelectDate(RelativeLayout textLL, TextView textTV, TextView textStateTV, String st, List<ServiceScheduler> list) {
        timeCount --;//预约条数减1

        ServiceScheduler ss = getDateItemByTime(st, list);
        if (ss != null) {
            ss.setIsSelected(0);
            if (textTV != null) {
                textLL.setBackgroundResource(R.drawable.border_f2f2f2_0dp);
                textStateTV.setText(context.getResources().getString(R.string.u_no_book));
                textTV.setTextColor(context.getResources().getColor(R.color.main_text_color));
                textStateTV.setTextColor(context.getResources().getColor(R.color.main_text_color));
            }
        }
    }

    /**
     * Shows "not set" when nothing is flagged; otherwise shows the weekday, the date in
     * parentheses and the HH:mm time of the first flagged slot in list order.
     */
    private void setBeginTime(List<ServiceScheduler> list) {
        String selectDate = getSelectDate(list);
        if (!StringUtils.isNotNull(selectDate)) {
            beginTimeTV.setText(context.getResources().getString(R.string.no_set));
        } else {
            beginTimeTV.setText(DateUtils.getWeekDay(context, DateUtils.parseDate(selectDate, "yyyy-MM-dd HH:mm:ss"))
                    + "(" + DateUtils.parseString(DateUtils.parseDate(selectDate, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd") + ")"
                    + DateUtils.parseString(DateUtils.parseDate(selectDate, "yyyy-MM-dd HH:mm:ss"), "HH:mm"));
        }
    }

    //动态计算总价
    private void getMinuteAndTotalPrice() {
        try {
            int minutes = timeCount * 30;

            //计算总金额
            totalAmount = new BigDecimal(voiceSP.getPrice()).multiply(new BigDecimal(minutes)).toString();

            voiceTimeTV.setText(minutes + "");

            BigDecimal couponBigDecimal = new BigDecimal(couponAmount);
            BigDecimal payBigDecimal = new BigDecimal(totalAmount).subtract(couponBigDecimal);

            if (payBigDecimal.signum() == -1)
                payAmount = "0";
            else
                payAmount = payBigDecimal.toString();

            totalPriceTV.setText(context.getResources().getString(R.string.total)
                    + context.getResources().getString(R.string.amount_code) + payAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //混合咨询计算总价
    private void getMinuteAndTotalPriceMix() {
        try {
            int minutes = timeCount * 30;

            //计算总金额
            totalAmount = new BigDecimal(mixSP.getSalePrice()).multiply(new BigDecimal(minutes)).toString();

            voiceTimeTV.setText(minutes + "");

            BigDecimal couponBigDecimal = new BigDecimal(couponAmount);
            BigDecimal payBigDecimal = new BigDecimal(totalAmount).subtract(couponBigDecimal);

            if (payBigDecimal.signum() == -1)
                payAmount = "0";
            else
                payAmount = payBigDecimal.toString();

            totalPriceTV.setText(context.getResources().getString(R.string.total)
                    + context.getResources().getString(R.string.amount_code) + payAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //在点击日程的时候实时更新预约限制
    private void commitLimit() {
        if ("im".equals(serviceType)) {
            if (timeCount == 0 || timeCount > 4) {
                timePointTV.setVisibility(View.VISIBLE);
                commitButton.setEnabled(false);
                commitButton.setVisibility(View.GONE);
            } else {
                timePointTV.setVisibility(View.GONE);
                commitButton.setEnabled(true);
                commitButton.setVisibility(View.VISIBLE);
            }
        } else if ("mix".equals(serviceType)) {
            //混
            if (timeCount == 0) {
                timePointTV.setVisibility(View.VISIBLE);
                timePointTV.setText(context.getResources().getString(R.string.book_time_lack)
                        + "1" + context.getResources().getString(R.string.hour));
                commitButton.setEnabled(false);
                commitButton.setVisibility(View.GONE);

                //计算时长和总价
                getMinuteAndTotalPriceMix();
            } else if (timeCount == 1) {
                timePointTV.setVisibility(View.VISIBLE);
                timePointTV.setText(context.getResources().getString(R.string.book_time_lack)
                        + "30" + context.getResources().getString(R.string.minute));
                commitButton.setEnabled(false);
                commitButton.setVisibility(View.GONE);

                //计算时长和总价
                getMinuteAndTotalPriceMix();
            } else if (timeCount > 6) {
                timePointTV.setVisibility(View.VISIBLE);
                timePointTV.setText(context.getResources().getString(R.string.book_time_most)
                        + "3" + context.getResources().getString(R.string.hour));
                commitButton.setEnabled(false);
                commitButton.setVisibility(View.GONE);

                //计算时长和总价
                getMinuteAndTotalPriceMix();
            } else {
                timePointTV.setVisibility(View.GONE);
                commitButton.setEnabled(true);
                commitButton.setVisibility(View.VISIBLE);

                //计算时长和总价
                getMinuteAndTotalPriceMix();
            }
        } else {
            //语音
            if (timeCount == 0) {
                timePointTV.setVisibility(View.VISIBLE);
                timePointTV.setText(context.getResources().getString(R.string.min_30));
                commitButton.setEnabled(false);
                commitButton.setVisibility(View.GONE);
            } else if (timeCount > 6) {
                timePointTV.setVisibility(View.VISIBLE);
                timePointTV.setText(context.getResources().getString(R.string.book_time_most)
                        + "3" + context.getResources().getString(R.string.hour));
                commitButton.setEnabled(false);
                commitButton.setVisibility(View.GONE);
            } else {
                timePointTV.setVisibility(View.GONE);
                commitButton.setEnabled(true);
                commitButton.setVisibility(View.VISIBLE);
            }

            //计算时长和总价
            getMinuteAndTotalPrice();
        }
    }

    //当选择时间时 判断预约时间是否合法 不合法弹出级别低于commitLimit
    private void ckeckServiceTime() {
        boolean isFail = false;
        String warnMessage = "";
        if ("im".equals(serviceType)) {
            //图文
            if (timeCount == 0 || timeCount == 1 || timeCount == 2 || timeCount == 3 || timeCount == 4) {
                isFail = false;
            } else {
                isFail = true;
                warnMessage = "图文咨询" + this.context.getResources().getString(R.string.book_time_most) + "选择 " + "1" + context.getResources().getString(R.string.hour);
            }
        } else if ("mix".equals(serviceType)) {
            //混
            if (timeCount > 6) {
                isFail = true;
                warnMessage = this.context.getResources().getString(R.string.book_time_most) + "选择 " + "3" + context.getResources().getString(R.string.hour);
            }
        } else {
            //语音
            if (timeCount > 6) {
                isFail = true;
                warnMessage = "语音咨询" + this.context.getResources().getString(R.string.book_time_most) + "选择 " + "3" + context.getResources().getString(R.string.hour);
            }
        }

        if (isFail) {
            AlertMessageDialog amd = new AlertMessageDialog(context, R.style.shareDialog, warnMessage, context.getResources().getString(R.string.ok1));
            amd.show();
        }
    }

    //当点击timePointTV时 弹框 告知用户情况 同时主要是得到用户的点击事件 让用户易识别操作
    private void ckeckServiceTimeClick() {
        String warnMessage = "im".equals(serviceType) ? this.context.getResources().getString(R.string.book_message) : "mix".equals(serviceType) ?
                                this.context.getResources().getString(R.string.mix_book_message) : this.context.getResources().getString(R.string.voice_message);

        AlertMessageDialog amd = new AlertMessageDialog(context, R.style.shareDialog, warnMessage, context.getResources().getString(R.string.ok1));
        amd.show();
    }

    //得到开始时间
    private String getSelectDate(List<ServiceScheduler> list) {
        String selectDate = null;
        for (ServiceScheduler sc : list) {
            if (sc.getIsSelected() == 1)
                return sc.getStartTime();
        }

        return selectDate;
    }

    //得到结束时间
    private String getBookEndDate(List<ServiceScheduler> list) {
        String endDate = null;
        for (ServiceScheduler sc : list) {
            if (sc.getIsSelected() == 1)
                endDate = sc.getEndTime();
        }

        return endDate;
    }

    /**
     * Matches on the exact start-time string and returns the first hit, or null when none matches.
     */
    private ServiceScheduler getDateItemByTime(String st, List<ServiceScheduler> list) {
        for (ServiceScheduler sc : list) {
            if (sc.getStartTime().equals(st))
                return sc;
        }

        return null;
    }

    /**
     * Builds the day label from the weekday text, the month and day with the 月 and 日 suffixes.
     */
    private String getDate(long start) {
        String str = "";
        Date tempDate = new Date(start);
        str = DateUtils.getWeekDay(context, tempDate) + DateUtils.getMonth(tempDate) + "月" + DateUtils.getDay(tempDate) + "日";
        return str;
    }

    /**
     * Counts whole 24-hour days from today; forward paging is allowed while that count is below 6.
     * From today plus 5 days the user can still move forward, but at today plus 6 the arrow is
     * disabled, so the range is today and six more days.
     */
    private boolean canNext(long temp) {
        if (((temp - todayLong)) / (24 * 3600 * 1000) < 6)
            return true;
        else
            return false;
    }

    /**
     * Back paging is disabled only on the exact todayLong value, which is why currentLong is only
     * ever shifted by whole days from it.
     */
    private boolean canPrev(long temp) {
        if (temp != todayLong)
            return true;
        else
            return false;
    }

    /**
     * Updates the enabled state and icon of both arrows for the given day.
     */
    private void setNextPrev(long currentLong) {
        if (canPrev(currentLong)) {
            prevImage.setImageResource(R.drawable.date_pre_img);
            prevImage.setEnabled(true);
        } else {
            prevImage.setImageResource(R.drawable.date_pre_not_img);
            prevImage.setEnabled(false);
        }

        if (canNext(currentLong)) {
            nextImage.setImageResource(R.drawable.date_next_img);
            nextImage.setEnabled(true);
        } else {
            nextImage.setImageResource(R.drawable.date_next_not_img);
            nextImage.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;
            case R.id.commit_button:
                // The voice type skips the server price check and submits straight away; the other
                // types submit only after checkPrice's result has been handled.
                if (!isCommit) {
                    isCommit = true;
                    if ("voice".equals(serviceType)) {
                        submitConsultingService(null);
                    } else {
                        checkPrice();
                    }
                }
                break;
            // Opens the coupon picker with request code 1 and passes the current coupon id when
            // one is set; the result comes back in onActivityResult.
            case R.id.coupon_ll:
                Intent intent = new Intent(context, MyCouponActivity.class);
                if (coupon != null) {
                    intent.putExtra("id", coupon.getId());
                    intent.putExtra("serviceType", "consulting");
                }
                startActivityForResult(intent, 1);
                break;
            // Only mix has a help dialog; picture and voice ignore the tap.
            case R.id.help_ll:
                if ("im".equals(serviceType)) {

                } else if ("mix".equals(serviceType)) {
                    IMConsultingNeedKnowDialog imcnkd = new IMConsultingNeedKnowDialog(context, R.style.shareDialog, false);
                    imcnkd.show();
                }
                break;
            case R.id.next_img:
                // Paging does nothing until the schedule has loaded and the adapter exists.
                if (adapter == null)
                    break;
                // Moves by exactly one day of milliseconds so currentLong stays a whole number of
                // days from todayLong, then rebuilds the day's list from the full schedule.
                currentLong = currentLong + 3600 * 24 * 1000L;
                setNextPrev(currentLong);
                dateStr = getDate(currentLong);
                dateTV.setText(dateStr + "");

                currentDayList = AppUtils.getDateByDay(currentLong, list);
                currentDayList = AppUtils.changeCurrentList(currentDayList);
                adapter.notify(currentDayList);
                break;
            case R.id.prev_img:
                if (adapter == null)
                    break;
                currentLong = currentLong - 3600 * 24 * 1000L;
                setNextPrev(currentLong);
                dateStr = getDate(currentLong);
                dateTV.setText(dateStr + "");

                currentDayList = AppUtils.getDateByDay(currentLong, list);
                currentDayList = AppUtils.changeCurrentList(currentDayList);
                adapter.notify(currentDayList);
                break;
            case R.id.time_point_tv:
                //时间限制提示
                ckeckServiceTimeClick();
                break;

            // Offers two contact options in a sheet; each option logs its own event and dismisses
            // the sheet after acting.
            case R.id.tvCustomService:
                AppUtils.zhugeCount("contactCustomerClick", new JSONObject());

                List<CustomServiceDialog.CustomServiceItem> items = new ArrayList<>();
                items.add(new CustomServiceDialog.CustomServiceItem("电话约", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.zhugeCount("contactCustomerPhoneClick", new JSONObject());

                        String phone = getResources().getString(R.string.custom_service_phone);
                        SystemUtils.call(context, phone);

                        cusomServiceDialog.dismiss();
                    }
                }));
                items.add(new CustomServiceDialog.CustomServiceItem("文字约", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.zhugeCount("contactCustomerTextClick", new JSONObject());

                        FeedBackDialog feedBackDialog = new FeedBackDialog(BookServiceActivity.this, R.style.shareDialog);
                        feedBackDialog.show();

                        cusomServiceDialog.dismiss();
                    }
                }));

                cusomServiceDialog = new CustomServiceDialog(BookServiceActivity.this, R.style.shareDialog, items);
                cusomServiceDialog.show();
                break;
        }
    }

    /**
     * Handles the coupon picker: a returned "bundle" replaces the coupon with its "c" entry, which
     * may be null. Without a bundle the old coupon is kept. The payable amount is recomputed
     * either way; resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getBundleExtra("bundle");
            if (bundle != null) {
                coupon = (Coupon) bundle.getSerializable("c");
            }
            getCouponSuccess(coupon);
        }
    }

    /**
     * Shows the progress dialog and runs the price check off the main thread; the result arrives
     * as checkPriceSuccess.
     */
    private void checkPrice() {
        progressDialog.show();
        new Thread(checkPriceRunnable).start();
    }

    private void checkPriceSuccess(Map<String, Object> map) {
        // The server "price" and totalAmount are compared as numbers, so "100" and "100.00" count
        // as equal. Submission goes ahead directly only when the prices match and the status is
        // not "isVoluntary"; every other case goes through the dialog.
        if (new BigDecimal(map.get("price").toString()).subtract(new BigDecimal(totalAmount)).compareTo(BigDecimal.ZERO) == 0) {//返回的价格如果跟预订的价格一样
            if ("isVoluntary".equals(map.get("statusCode"))) {//如果要及时取消义诊则弹框

                showPriceChangeDialog(map, cs);
            } else {
                //及时义诊状态一致
                submitConsultingService(null);
            }
        } else {
            showPriceChangeDialog(map, cs);
        }
    }

    /**
     * The progress dialog is dismissed by the Handler on the getCouponSuccess message.
     */
    private void getCoupon() {
        progressDialog.show();
        new Thread(getCouponRunnable).start();
    }

    /**
     * Always enables the coupon row and wires its click handler. With a coupon the payable amount
     * is the total minus its amount, clamped at 0; without one it equals the total. For voice and
     * mix the total is still 0 on first load, so 0 is shown until slots are picked.
     */
    private void getCouponSuccess(Coupon coupon) {
        couponLL.setEnabled(true);
        couponLL.setOnClickListener(this);

        if (coupon != null) {
            couponAmount = coupon.getAmount();
            BigDecimal couponBigDecimal = new BigDecimal(couponAmount);

            BigDecimal payBigDecimal = new BigDecimal(totalAmount).subtract(couponBigDecimal);
            if (payBigDecimal.signum() == -1)
                payAmount = "0";
            else
                payAmount = payBigDecimal.toString();

            totalPriceTV.setText(getResources().getString(R.string.amount_code) + payAmount + getResources().getString(R.string.yuan));
            couponPriceTV.setText(getResources().getString(R.string.amount_code) + couponAmount + getResources().getString(R.string.yuan));
        } else {
            payAmount = totalAmount;
            totalPriceTV.setText(getResources().getString(R.string.amount_code) + payAmount + getResources().getString(R.string.yuan));
            couponPriceTV.setText(getResources().getString(R.string.no_coupon_can_used));//没有可使用的优惠券
        }
    }

    /**
     * Expects the map to contain non-null "statusCode" and "msg", and appends a fixed booking
     * notice to the message. "isVoluntary" submits without the map on dismiss. "usedVoluntary"
     * submits with the map when confirmed, otherwise closes the screen. "outOfVoluntary" and
     * "notTodayExpectedTime" submit with the map only when confirmed. Any other status shows just
     * the fixed notice and submits with the map on dismiss.
     */
    private void showPriceChangeDialog(final Map<String, Object> map, ConsultingService cs) {
        String statusCode = map.get("statusCode").toString();
        String errorMsg = map.get("msg").toString();

        String alertMessage;

        errorMsg += "\n请您确认好合适的咨询时间。 距咨询开始2小时以内不可更改已定时间及取消咨询。\n\n青禾提醒您：\n\n" +
                "若您遇到如下情况 ——\n1、2小时以外需要更改咨询时间；\n2、无法接收到老师的文字、发不出语音；\n3、您位于国外；\n\n" +
                "请您添加客服微信：10000000000";

        if ("isVoluntary".equals(statusCode)) {//如果要及时取消义诊则弹框

            AlertMessageDialog amd = new AlertMessageDialog(context, R.style.shareDialog, errorMsg,
                    getResources().getString(R.string.begin_consulting_is_voluntary_button));
            amd.show();
            amd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //submit
                    submitConsultingService(null);
                }
            });

        } else if ("usedVoluntary".equals(statusCode)) {
            //义诊被用过
            final ConsultingUsedVoluntaryDialog cuvd = new ConsultingUsedVoluntaryDialog(context, R.style.shareDialog, errorMsg);
            cuvd.show();
            cuvd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (cuvd.isOk()) {
                        //submit
                        submitConsultingService(map);
                    } else {
                        finish();
                    }

                }
            });

        } else if ("outOfVoluntary".equals(statusCode)) {
            NoVoluntaryDialog nvd = new NoVoluntaryDialog(context, R.style.shareDialog);
            nvd.show();
            nvd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (nvd.isOk()) {
                        //submit
                        submitConsultingService(map);
                    }
                }
            });

        } else if ("notTodayExpectedTime".equals(statusCode)) {
            ConfirmMessageDialog cmd = new ConfirmMessageDialog(context, R.style.shareDialog, errorMsg, "好的", "取消");
            cmd.show();
            cmd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (cmd.isOk()){
                        submitConsultingService(map);
                    }
                }
            });

        } else {
            alertMessage = "\n请您确认好合适的咨询时间。 距咨询开始2小时以内不可更改已定时间及取消咨询。\n\n青禾提醒您：\n\n" +
                    "若您遇到如下情况 ——\n1、2小时以外需要更改咨询时间；\n2、无法接收到老师的文字、发不出语音；\n3、您位于国外；\n\n" +
                    "请您添加客服微信：10000000000";
            AlertMessageDialog amd = new AlertMessageDialog(context, R.style.shareDialog, alertMessage,
                    getResources().getString(R.string.begin_consulting_is_voluntary_button));
            amd.show();
            amd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //submit
                    submitConsultingService(map);
                }
            });
        }

    }

    /**
     * Fills the shared cs from the current state and starts the order request. When a server map
     * is given, its "isVoluntary" must parse as an int and replaces the voluntary flag. Its
     * "price" times the selected minutes becomes the new total; for example price 2 with four
     * slots gives 120 minutes and 240.
     */
    private void submitConsultingService(Map<String, Object> map) {
        if (cs == null) {
            cs = new ConsultingService();
        }

        cs.setType(serviceType);

        // The customer name comes from the spf1 preferences under Constant.mUsername.
        cs.setCustomerName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
        if (cu != null && cu.getConsultant() != null) {
            cs.setConsultant(cu.getConsultant());
            cs.setProviderName(cu.getConsultant().getUsername());
        }
        cs.setPrice(totalAmount);

        if ("voice".equals(serviceType)) {//如果为语音咨询就是非义诊
            consultingIsVoluntary = 0;
        }
        cs.setIsVoluntary(consultingIsVoluntary);

        if (map != null) {
            cs.setIsVoluntary(Integer.parseInt(map.get("isVoluntary").toString()));

            //动态计算总价重新传
            int minutes = timeCount * 30;
            // This also overwrites the totalAmount field, so any later coupon recomputation uses
            // the server-based total.
            totalAmount = new BigDecimal(map.get("price").toString()).multiply(new BigDecimal(minutes)).toString();
            cs.setPrice(totalAmount);
        }

        // The start is the first flagged slot and the end is the last one, which relies on the
        // selection being one contiguous run.
        cs.setExpectedStartTime(getSelectDate(list));
        cs.setExpectedEndTime(getBookEndDate(list));
        progressDialog.show();
        new Thread(getConsultingServiceOrderRunnable).start();
    }

    /**
     * Sends a single "voiceConsultantClick" event for every type, with a JSON of the type label,
     * the consultant name and whether the booking is voluntary; any JSON error is printed and the
     * event is skipped.
     */
    private void zhugeSubmitonsult(String serviceType, String consultantName, int isVoluntary) {
        JSONObject jsonObject = new JSONObject();
        try {
            if ("im".equals(serviceType)) {
                jsonObject.put("咨询类型", "图文");
            } else if ("mix".equals(serviceType)) {
                jsonObject.put("咨询类型", "线上");
            } else {
                jsonObject.put("咨询类型", "语音");
            }
            jsonObject.put("咨询师名称", consultantName);

            if (isVoluntary == 1) {
                jsonObject.put("是否义诊", "是");
            } else {
                jsonObject.put("是否义诊", "否");
            }

            AppUtils.zhugeCount("voiceConsultantClick", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes cs with the new order and service ids, the provider and consultant, the submitted
     * state and the customer's photo and nickname from preferences. It logs per-type creation
     * events, then opens PaymentActivity with cs, the order, the coupon and status 6, and finishes
     * this screen so Back does not return to it.
     */
    private void submitConsultingServiceSuccess(ServiceOrder serviceOrder) {
        cs.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        cs.setId(serviceOrder.getServiceId());
        cs.setOrderId(serviceOrder.getId());
        cs.setProvider(cu.getUser());
        cs.setConsultant(cu.getConsultant());
        cs.setState(Constant.consultingSubmitted);
        User customer = new User();
        customer.setPhoto(FileUtils.getMessage(WarmApplication.spf1, Constant.photo));
        customer.setAlias(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName));
        cs.setCustomer(customer);

        Map<String, String> map = new HashMap<>();
        map.put("state", "提交");
        if ("im".equals(serviceType)) {
            MobclickAgent.onEvent(context, "imConsultingCreate", map);
        } else if ("mix".equals(serviceType)) {
            MobclickAgent.onEvent(context, "mixConsultingCreate", map);
        } else {
            MobclickAgent.onEvent(context, "voiceConsultingCreate", map);
        }

        //请求成功后 调用zhuge
        if (cs != null && cs.getConsultant() != null) {
            zhugeSubmitonsult(cs.getType(), cs.getConsultant().getName(), cs.getIsVoluntary());
        }

        Intent intent = new Intent(context, PaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("cs", cs);
        bundle.putSerializable("so", serviceOrder);
        bundle.putSerializable("coupon", coupon);
        bundle.putSerializable("status", 6);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Created during construction on the main thread, so every message posted by the runnables is
     * handled on the UI thread. Each case dismisses the progress dialog only if it is showing and
     * the activity is not finishing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case getSchedulerSuccess:
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    // A null or empty schedule only shows an error; no adapter is created, so the
                    // paging arrows stay inert.
                    if (list != null && list.size() != 0)
                        getSchedulerSuccess();
                    else
                        StringUtils.makeText(context, getResources().getString(R.string.error));
                    break;
                case checkPriceSuccess:
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    if (map != null) {
                        checkPriceSuccess(map);
                    } else {
                        StringUtils.makeText(context, getResources().getString(R.string.error));
                    }
                    // Cleared even when a price dialog is now waiting, so another tap on commit
                    // can start a new check.
                    isCommit = false;
                    break;
                case getCouponSuccess:
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    getCouponSuccess(coupon);
                    break;
                case getConsultingServiceOrderSuccess:
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    Map<String, Object> mapOrder = (Map<String, Object>) msg.obj;
                    // Expects a non-null map; a missing "so" means the order failed, and the
                    // server's "msg" is shown when present.
                    so = (ServiceOrder) mapOrder.get("so");
                    String errorStr = (String) mapOrder.get("msg");
                    if (so != null) {
                        submitConsultingServiceSuccess(so);
                    } else {
                        if (StringUtils.isNotNull(errorStr)) {
                            StringUtils.makeText(context, errorStr);
                        } else {
                            StringUtils.makeText(context, getResources().getString(R.string.error));
                        }
                    }
                    isCommit = false;
                    break;
                // Code 100 carries the server's message text in obj and falls back to the generic
                // error when none is given.
                case 100:
                    String toastStr = null;
                    if (msg.obj != null)
                        toastStr = (String) msg.obj;
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    if (toastStr != null)
                        StringUtils.makeTextLong(context, toastStr);
                    else
                        StringUtils.makeText(context, getResources().getString(R.string.error));
                    isCommit = false;
                    break;
                case 200:
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    StringUtils.makeText(context, getResources().getString(R.string.no_net));
                    isCommit = false;
                    break;
            }
        }
    };
    /**
     * Requests the consultant's slots starting from today's date with a count of 7 and the service
     * type. Code 200 stores the list before posting getSchedulerSuccess, so the Handler sees it
     * filled; any other code posts 100 with the result's message.
     */
    Runnable getSchedulerRunnable = new Runnable() {
        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                if (cu != null && cu.getConsultant() != null) {

                    HttpResult<List<ServiceScheduler>> result = WarmApplication.webInterface.getServiceSchedulerList(cu.getConsultant().getUsername(), DateUtils.parseString(new Date(), "yyyy-MM-dd"), 7, serviceType);

                    if (result.getCode() == 200) {
                        list = result.getResult();
                        handler.sendEmptyMessage(getSchedulerSuccess);
                    } else {
                        String toastStr = result.getStr();
                        Message msg = new Message();
                        msg.obj = toastStr;
                        msg.what = 100;
                        handler.sendMessage(msg);
                    }
                }
            } else {
                handler.sendEmptyMessage(200);
            }
        }
    };

    /**
     * parse(String) reads the date from the start of the "yyyy-MM-dd HH:mm:ss" start time and
     * ignores the remaining text, so the format call yields just the day of the first selected
     * slot.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Runnable checkPriceRunnable = new Runnable() {
        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                try {
                    if (cu != null && cu.getConsultant() != null) {
                        // Asks the server to check the price for the consultant's username on the
                        // day of the first selected slot; the returned map is handed to the
                        // Handler as is, even when null.
                        Map<String, Object> map = WarmApplication.webInterface.checkConsultingPrice(cu.getConsultant().getUsername(), sdf.format(sdf.parse(getSelectDate(list))));
                        Message msg = new Message();
                        msg.what = checkPriceSuccess;
                        msg.obj = map;
                        handler.sendMessage(msg);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    StringUtils.makeText(BookServiceActivity.this, "检查咨询师咨询优惠价失败!");
                }
            } else {
                handler.sendEmptyMessage(200);
            }
        }
    };

    /**
     * Sends the filled cs to create the order; the returned map is expected to carry "so" on
     * success and "msg" on failure.
     */
    Runnable getConsultingServiceOrderRunnable = new Runnable() {
        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                final Map<String, Object> map = WarmApplication.webInterface.getConsultingOrder(cs);

                Message msg = new Message();
                msg.obj = map;
                msg.what = getConsultingServiceOrderSuccess;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(200);
            }
        }
    };

    /**
     * Fetches valid "consulting" coupons and keeps the first one in the shared field. It always
     * posts getCouponSuccess, so an empty result still ends in the "no usable coupon" state.
     */
    Runnable getCouponRunnable = new Runnable() {
        @Override
        public void run() {

            List<Coupon> couponList = WarmApplication.webInterface.getMyCoupon(1, 1, Constant.couponStateValid, "consulting", null);

            if (couponList != null && couponList.size() > 0) {
                coupon = couponList.get(0);
            }
            handler.sendEmptyMessage(getCouponSuccess);
        }
    };

    /**
     * currentDayList is set only after an adapter exists, so the refresh is safe here. Running
     * changeCurrentList again updates the displayed day's slots when the user comes back, for
     * example from the coupon picker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);

        if (currentDayList != null && currentDayList.size() > 0) {
            currentDayList = AppUtils.changeCurrentList(currentDayList);
            adapter.notify(currentDayList);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume for session statistics.
        MobclickAgent.onPause(context);
    }

}
