/*
 * Runs the first page of the dream description: it restores a passed-in DreamService into the text
 * box, may show the dream rules dialog, and on the next button stores the typed text as a new
 * local dream record before replacing itself with DescriptionDreamFragment1_2. The same
 * DreamService object travels between pages through the "ds" argument. onDestroy writes the
 * current non-empty text back through saveDreamRecord, so the latest text is kept however the page
 * is left.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.DescriptionDreamActivity;
import com.renritor.warmapp.dialog.ExplainDreamNeedKnowDialog;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.entity.UserFlag;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;

import java.util.Date;

/**
 * <ul >
 * <li>
 * <h3 ><strong style="color: #FF6600;"> 第一问的第一页</strong></h3>
 * </li>
 * </ul>
 */
@SuppressLint("NewApi")
public class DescriptionDreamFragment1_1 extends Fragment implements View.OnClickListener {
    private Context           context;
    private LinearLayout      backLL;
    private LinearLayout      shareLL;
    private TextView          centerTitle;
    private EditText          editText;
    private DreamService ds;
    private Button   nextStepButton;
    private InputMethodManager imm;
    private String tag = "DescriptionDreamFragment1";
    /**
     * Read from the "isShow" argument and stays false when no arguments are given; only when true
     * does onCreateView consider showing the rules dialog.
     */
    private boolean isShow = false;
    
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        DescriptionDreamActivity.currentQuestion = 1;
        //获取参数
        Bundle arg = getArguments();
        if(arg != null){
        	isShow = arg.getBoolean("isShow");
            ds = (DreamService) arg.getSerializable("ds");
        }
        // The flag row is found by the username kept in shared preferences; the rules dialog opens
        // when isShow is set and there is no row or its flag is anything other than 1, so a user
        // whose flag is 1 does not see it here.
        UserFlag userFlag =WarmApplication.dbManager.findUserFlagByUserName(FileUtils.getMessage(WarmApplication.spf1,Constant.mUsername));
        //显示做梦守则
        if(isShow){
        	if(userFlag == null || userFlag.getExplainDreamNeedKnow() != 1){
        		new ExplainDreamNeedKnowDialog(context, R.style.shareDialog,true).show();
        	}
        }
        View view = inflater.inflate(R.layout.description_dream_fragment1_1, null, false);
        imm =  (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        backLL = (LinearLayout) view.findViewById(R.id.back_ll);
        shareLL = (LinearLayout) view.findViewById(R.id.share_LL);
        centerTitle = (TextView)  view.findViewById(R.id.center_title);
        editText = (EditText)  view.findViewById(R.id.edit);
        nextStepButton = (Button)  view.findViewById(R.id.next_step_button);
        shareLL.setVisibility(View.GONE);
        backLL.setOnClickListener(this);
        centerTitle.setText(context.getResources().getString(R.string.daydream));
        nextStepButton.setOnClickListener(this);
        // Restoring the saved text also moves the cursor to its end; the null check guards the
        // length call.
        if(ds != null){
        	editText.setText(ds.getContent());
        	if(ds.getContent()!=null){
        		editText.setSelection(ds.getContent().length());
        	}
        }
        return view;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                ((Activity) context).finish();
                break;
            case R.id.next_step_button:
            	//启动第一问的第二页
            	if(imm != null){
            		imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
            	}
                // The transaction is opened before validation; when the trimmed text is empty a
                // toast is shown and the switch breaks without committing, so the page stays.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                String content = editText.getText().toString().trim();
                if(!StringUtils.isNotNull(content)){
                	StringUtils.makeText(context, context.getString(R.string.description_dream_no_content));
                	break;
                }
                // Only the first visit creates and inserts the record; the id returned by
                // addDreamRecord is stored so later saves update that row instead of inserting
                // another. An existing ds is passed on unchanged here, and its new text is written
                // by onDestroy once replace removes this fragment.
                if(ds==null){
                	ds = new DreamService();
                	 ds.setCustomerName(FileUtils.getMessage(WarmApplication.spf1,Constant.mUsername));
                     ds.setCurrentQuestion(1);
                     ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                     ds.setState(Constant.dreamNoSubmit);
                     ds.setContent(content);
                	int dreamId = WarmApplication.dbManager.addDreamRecord(ds);
                	ds.setId(dreamId);
                }
                DescriptionDreamFragment1_2 df1_2 = new DescriptionDreamFragment1_2();
                Bundle arg = new Bundle();
                arg.putSerializable("ds", ds);
                df1_2.setArguments(arg);
                transaction.replace(R.id.fragment, df1_2);
                transaction.commit();
                break;
            default:
                break;
        }
    }
    /**
     * Inserts a new record when ds is null, otherwise overwrites content, owner, question number
     * 1, state and create time and updates the row, so the create time is reset to now on every
     * save.
     */
    private void saveDreamRecord(String content){
    	Integer current_question = 1;
    	if(ds==null){
            ds = new DreamService();
            ds.setContent(content);
            ds.setCustomerName(FileUtils.getMessage(WarmApplication.spf1,Constant.mUsername));
            ds.setCurrentQuestion(current_question);
            ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
            ds.setState(Constant.dreamNoSubmit);
            int dreamId = WarmApplication.dbManager.addDreamRecord(ds);
            ds.setId(dreamId);
        }else{
            ds.setContent(content);
            ds.setCustomerName(FileUtils.getMessage(WarmApplication.spf1,Constant.mUsername));
            ds.setCurrentQuestion(current_question);
            ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
            ds.setState(Constant.dreamNoSubmit);
            WarmApplication.dbManager.updateDreamRecord(ds);
        }
    }
    @Override
    public  void onDestroy() {
    	super.onDestroy();
    	// Both branches act the same way: a non-empty trimmed text is saved, and an empty field
    	// leaves the stored record untouched.
    	String dreamString = editText.getText().toString().trim();
    	if(ds != null){
    		if(!StringUtils.isNotNull(dreamString)){
        	}else{
        		saveDreamRecord(dreamString); 
        	}
    	}else{
    		if(!StringUtils.isNotNull(dreamString)){
        	}else{
        		saveDreamRecord(dreamString);
        	}
    	}
       	
    }
}
