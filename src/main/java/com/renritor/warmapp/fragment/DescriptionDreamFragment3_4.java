/*
 * Shows the fourth question of a described dream and keeps the typed answer as a local draft item.
 * It then either opens the preview or submits the dream. Database and network work run on plain
 * threads, which store results in the shared fields ds, ds2 and dreamItem and post a message to
 * the handler; the handler does all UI work on the main thread. On creation the draft is loaded
 * from the record passed as "ds", and saving needs that load to have finished, because
 * saveDreamRecord writes only once ds2 is set. A commit goes through save, reload, canCommit,
 * optional dialogs, upload and then payment.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.renritor.warmapp.activity.DreamPreviewActivity3;
import com.renritor.warmapp.activity.PaymentActivity;
import com.renritor.warmapp.dialog.ChoiceAnswerDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.NeedAnswerDialog;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.payment.ServiceOrder;

import java.io.File;
import java.util.Date;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class DescriptionDreamFragment3_4 extends Fragment implements View.OnClickListener{
	private LinearLayout backLL;
	private TextView centerTitle;
	private Button rightButton;
	private Button lastStepButton,commitButton;
	private Context context;
	private EditText editText;
	// ds1 is the record passed in the arguments, and ds2 is the copy reloaded from the database at
	// start, which saveDreamRecord writes. ds is the copy reloaded after a save, and preview and
	// submit use it.
	private DreamService ds,ds1,ds2;
	private InputMethodManager imm;
	private CustomProgressDialog p;
	// Local item holding this step's answer; an id of 0 means it has not been inserted yet.
	private DreamItem dreamItem;
	
	// Message codes for the handler; the code 200 is used separately for no network.
	private final int saveSuccessPreView=1,saveSuccessCommit=2,commitSuccess=3,getDreamSuccess=4;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Static field on the activity, so the current step is shared with the activity and the
		// other step fragments.
		DescriptionDreamActivity.currentQuestion=4;
		p=AppUtils.createDialog(context);
		View view=inflater.inflate(R.layout.description_dream_fragment3_4, null, false);
		imm=(InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		backLL=(LinearLayout) view.findViewById(R.id.back_ll);
		centerTitle=(TextView) view.findViewById(R.id.center_title);
		rightButton=(Button) view.findViewById(R.id.right_button);
		commitButton=(Button) view.findViewById(R.id.commit_button);
		editText=(EditText) view.findViewById(R.id.edit);
		lastStepButton=(Button) view.findViewById(R.id.last_step_button);
		backLL.setOnClickListener(this);
		centerTitle.setText(context.getResources().getString(R.string.dream_question));
		rightButton.setBackgroundResource(R.drawable.preview_button_bg);
		rightButton.setText(context.getResources().getString(R.string.preview));
		rightButton.setTextColor(context.getResources().getColor(R.color.white));
		rightButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		lastStepButton.setOnClickListener(this);
		Bundle bundle=this.getArguments();
		if(bundle!=null){
			ds1=(DreamService) bundle.getSerializable("ds");
		}
		// Without a passed record nothing is loaded, ds2 stays null and saveDreamRecord writes
		// nothing.
		if(ds1!=null){
			new Thread(runnable).start();
		}
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			 ((Activity)context).finish();
			break;
		case R.id.right_button:
			if(imm!=null){
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			new Thread(preViewSaveRunnable).start();
			break;
		case R.id.last_step_button:
			if(imm!=null){
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			FragmentManager fragmentManager=getFragmentManager();
			FragmentTransaction transaction=fragmentManager.beginTransaction();
			// Goes back to the third step with ds2, which stays null until the startup load has
			// run.
			DescriptionDreamFragment3_3 df=new DescriptionDreamFragment3_3();
			Bundle bundle =new Bundle();
			bundle.putSerializable("ds", ds2);
			df.setArguments(bundle);
			transaction.replace(R.id.fragment, df);
			transaction.commit();
			break;
		case R.id.commit_button:
			if(imm!=null){
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			// An empty answer stops the commit here. The progress dialog shown next stays up until
			// the handler reports a result.
			if(StringUtils.isNotNull(editText.getText().toString().trim())){
				p.show();
				new Thread(commitSaveRunnable).start();
			}else{
				StringUtils.makeText(context, context.getString(R.string.description_dream_no_content));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Writes the current text as a draft each time the fragment is destroyed, even when the
		// text is empty.
		saveDreamRecord(editText.getText().toString().trim());
	}
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				p.dismiss();
				StringUtils.makeText(context,context.getResources()
						.getString(R.string.no_net));
				break;
			case saveSuccessPreView:
				((Activity)context).finish();
				goToPreviewActivity(ds);
				break;
			case saveSuccessCommit:
				// Result codes from canCommit: 0 means no record, 1 means required answers are
				// missing, 2 means question six is incomplete, and 3 means the dream is ready to
				// submit.
				int result= canCommit(ds);
				if(result==0){
					p.dismiss();
					StringUtils.makeText(context,
							getResources().getString(R.string.commit_fail));
				}else if(result==1){
					p.dismiss();
					new NeedAnswerDialog(context, R.style.shareDialog, ds,false).show();
				}else if(result==2){
					p.dismiss();
					final ChoiceAnswerDialog choiceAnswerDialog=new ChoiceAnswerDialog(context, R.style.shareDialog);
					choiceAnswerDialog.show();
					// Choosing to continue submits anyway; otherwise the draft is saved again and
					// the preview opens.
					choiceAnswerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if(choiceAnswerDialog.isOk()){
								commitDreamService();
							}else{
								new Thread(preViewSaveRunnable).start();
							}
						}
					});
				}else if(result==3){
					// The progress dialog is left showing here, and the commitSuccess or
					// no-network message dismisses it.
					commitDreamService();
				}
				break;
			case commitSuccess://提交成功
				if(p!=null&&p.isShowing()&&!((Activity)context).isFinishing()){
					p.dismiss();
				}
				ServiceOrder so=(ServiceOrder) msg.obj;
				// A null order means the upload returned nothing, so the local record was kept and
				// only an error is shown.
				if(so!=null){
					int oid=so.getServiceId();
					// Reports the order's service id on a separate thread without waiting for it,
					// then moves on to payment.
					new changeVoiceThread(oid).start();
					Intent paymment=new Intent(context,PaymentActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("so", so);
					bundle.putSerializable("ds", ds);
					paymment.putExtra("bundle", bundle);
					context.startActivity(paymment);
					((Activity)context).finish();
				}else{
					StringUtils.makeText(context,
							getResources().getString(R.string.error));
				}
				break;
			case getDreamSuccess:
				if(dreamItem!=null){
					editText.setText(dreamItem.getContent());
					if(dreamItem.getContent()!=null){
						editText.setSelection(dreamItem.getContent().length());
					}
				}
				break;
			default:
				break;
			}
		};
	};
	// Stores the answer as the item at main sequence 3, sub sequence 0, the same key the startup
	// load passes to findDreamItem, and stamps the record with the current time and question 4.
	// The item is inserted once while its id is 0 and the returned id is kept, so later saves
	// update the same row.
	private void saveDreamRecord(String content){
		if(ds2!=null){
			ds2.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			ds2.setCurrentQuestion(4);
			ds2.getItems();
			if(dreamItem==null){
				dreamItem=new DreamItem();
			}
			dreamItem.setDreamId(ds2.getId());
			dreamItem.setType(Constant.dreamTypedescription);
			dreamItem.setMastSeq(3);
			dreamItem.setSubSeq(0);
			dreamItem.setTitle(context.getResources().getString(R.string.description_dream_question72));
			dreamItem.setContent(content);
			WarmApplication.dbManager.updateDreamRecord(ds2);
			if(dreamItem.getId()==0){
				int id=WarmApplication.dbManager.addDreamIteam(dreamItem);
				dreamItem.setId(id);
			}else{
				WarmApplication.dbManager.updateDreamItem(dreamItem);
			}
		}
	}
	
	Runnable preViewSaveRunnable=new Runnable() {
		@Override
		public void run() {
			saveDreamRecord(editText.getText().toString().trim());
			if(ds1==null){
				return;
			}
			// Reloads the record so ds holds the items just saved, including this step's answer.
			ds=WarmApplication.dbManager.findDreamServiceById(ds1.getId());
			handler.sendEmptyMessage(saveSuccessPreView);
		}
	};
	
	Runnable commitSaveRunnable=new Runnable() {
		@Override
		public void run() {
			saveDreamRecord(editText.getText().toString().trim());
			// With no passed record ds becomes null, and canCommit then returns 0.
			ds=ds1!=null?WarmApplication.dbManager.findDreamServiceById(ds1.getId()):null;
			handler.sendEmptyMessage(saveSuccessCommit);
		}
	};
	
	// Finds items by comparing their titles with the question strings; when titles repeat, the
	// last match wins. It returns 0 for a null record and 1 unless the record content and the
	// answers to description_dream_question2 and description_dream_question72 are all non-empty.
	// It returns 2 when question61 is missing or equals "0,0,0", or when question62 is missing,
	// and 3 otherwise. For example, if the content and both required answers are present and
	// question61 holds "0,0,0", the result is 2.
	public int canCommit(DreamService ds){
		DreamItem item=null,item6_1=null,item6_2=null,item7=null;
		if(ds!=null){
			if(ds.getItems()!=null){
				for(DreamItem item0:ds.getItems()){
					if(item0.getTitle().equals(getResources().getString(R.string.description_dream_question2))){
						item=item0;
					}
					if(item0.getTitle().equals(getResources().getString(R.string.description_dream_question61))){
						item6_1=item0;
					}
					if(item0.getTitle().equals(getResources().getString(R.string.description_dream_question62))){
						item6_2=item0;
					}
					if(item0.getTitle().equals(getResources().getString(R.string.description_dream_question72))){
						item7=item0;
					}
				}
			}
			if(StringUtils.isNotNull(ds.getContent())
					&&item!=null&&StringUtils.isNotNull(item.getContent())
					&&item7!=null&&StringUtils.isNotNull(item7.getContent())){
				if(item6_1==null||"0,0,0".equals(item6_1.getContent())||item6_2==null){
					return 2;
				}else{
					return 3;
				}
			}else{
				return 1;
			}
		}
		return 0;
	}
	
	private void goToPreviewActivity(DreamService ds) {
		Intent intent = new Intent(context, DreamPreviewActivity3.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ds", ds);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	
	// For voice records the content holds a file path. A missing or empty file shows a toast and
	// returns false; otherwise the content is replaced by the Base64 text of the file. This is
	// called from the handler, so the file is read on the main thread.
	private boolean setVoice(){
		File file=new File(ds.getContent());
		if(file.exists()){
			if(file.exists()&&file.length()==0){
				StringUtils.makeText(context, context.getResources().getString(R.string.dream_voice_not_exits));
				return false;
			}
			try {
				ds.setContent(FileUtils.encodeBase64File(ds.getContent()));
			} catch (Exception e) {
				return false;
			}
		}else{
			StringUtils.makeText(context, context.getResources().getString(R.string.dream_voice_not_exits));
			return false;
		}
		return true;
	}
	
	private void commitDreamService() {
		// Only a false result from setVoice stops the upload, and in that case the progress dialog
		// is closed here.
		if("voice".equals(ds.getType())){
			if(setVoice()){
				new Thread(commitRunnable).start();
			}else{
				if(p!=null&&p.isShowing()&&!((Activity)context).isFinishing()){
					p.dismiss();
				}
			}
		}else{
			//正常提交文本
			new Thread(commitRunnable).start();
		}
	}
	Runnable commitRunnable=new Runnable() {
		@Override
		public void run() {
			// A non-null order deletes the local record, since the dream has been submitted. A
			// null order is still posted, and the handler then shows the error.
			if(NetUtils.checkNetworkConnection(context)){
				ServiceOrder so=WarmApplication.webInterface.submitDream(ds);
				if(so!=null){
					WarmApplication.dbManager.deleteDreamServiceByDreamServiceId(ds.getId());
				}
				Message msg=new Message();
				msg.what=commitSuccess;
				msg.obj=so;
				handler.sendMessage(msg);
			}else{
				// Without a connection nothing is sent, and the handler dismisses the progress
				// dialog and shows the no-network toast.
				handler.sendEmptyMessage(200);
			}
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Fills ds2 and dreamItem for saveDreamRecord and the editor; a record id of 0 is
			// treated as not stored, so no item lookup is done.
			ds2 = WarmApplication.dbManager.findDreamServiceById(ds1.getId());
			if(ds2!=null&&ds2.getId()!=0){
				dreamItem=WarmApplication.dbManager.findDreamItem(ds2.getId(), 3, 0);
			}
			handler.sendEmptyMessage(getDreamSuccess);
		}
	};
	// Calls changeDreamVoice for the given id only when a connection is present; with no
	// connection it does nothing and does not retry.
	class changeVoiceThread extends Thread{
		private int id;
		public changeVoiceThread(int id){
			super();
			this.id=id;
		}

		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				WarmApplication.webInterface.changeDreamVoice(id);
			}
		}

	};
}
