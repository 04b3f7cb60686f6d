/*
 * Shows one saved purchase, passed in as a JSON "Buy" extra, and lets the user cancel it through a
 * background POST. onCreate loads the registration, global config and user config singletons and
 * parses the purchase. ShowDetail draws the screen once, on the first window focus after creation:
 * it lays out the bought numbers through setBuyNum, lists hits per company and, for settled
 * purchases, shows a win/cost summary. A cancel request is queued on the JobManager and tagged
 * with this activity's toString. Its reply comes back as a PostEvent over EventBus, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.path.android.jobqueue.JobManager;
import com.zentevan.lib.NetworkUtil.NetworkUtil;
import com.zentevan.lib.project.Enum.ClassType;
import com.zentevan.lib.project.Enum.PostEnum;
import com.zentevan.lib.project.evenBus.GcmEvent;
import com.zentevan.lib.project.evenBus.PostEvent;
import com.zentevan.lib.project.gson.Buy;
import com.zentevan.lib.project.gson.BuyBallD;
import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.project.gson.ConfigUser;
import com.zentevan.lib.project.gson.D234;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.job.PostJob;
import com.zentevan.lib.project.manager.save.ManageBuyList;
import com.zentevan.lib.project.manager.save.ManagerConfigData;
import com.zentevan.lib.project.manager.save.ManagerConfigUser;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.dialog.DialogGcm;
import com.zentevan.xoso.dialog.DiloagHttpLoading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyDetailMemBacActivity extends Activity{
	/**
	 * Set in onCreate and cleared on the first focus gain, so ShowDetail runs once per onCreate
	 * even when focus comes and goes later.
	 */
	boolean isCreat=false;
	/**
	 * True between onStart and onStop; the PostEvent handler uses it to filter replies while the
	 * activity is stopped.
	 */
	private boolean isActive = false;
    private static final String TAG = "BuyDetailMemBacActivity";
	  private JobManager jobManager;
	  private ManagerConfigUser mcu;
	  private ManagerConfigData mcd;
	  private RegManager regm;
	  private Reg reg;
	  private ConfigG ConfigG;
	  private ConfigUser cu;
	  private Buy SubmitBuy;
	  Buy buy;
	  ArrayList<String> buyNum=new ArrayList<String>();
	  /**
	   * Row views inflated by setBuyNum and added to linearLayoutBall, kept so they can be removed
	   * again and so later numbers go into the last row.
	   */
	  private ArrayList<View> BuyNumView=new ArrayList<View>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_detail_mem_bac);

		jobManager = new JobManager(this);
		EventBus.getDefault().register(this);  
		isCreat=true;
	
		
	    regm= RegManager.getInstance(this);
	    reg= regm.getRegData();
	    mcd= ManagerConfigData.getInstance(this);
	    ConfigG=mcd.getConfigG();
		mcu= ManagerConfigUser.getInstance(this);
		cu=mcu.getConfigUser();

	    // The starting intent must carry extras with a "Buy" string, or this line fails before
	    // anything is shown.
	    buy=Buy.toClass(getIntent().getExtras().getString("Buy"));	 
	
	   
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus changes go to DialogGcm every time, whether or not the detail has been drawn yet.
		DialogGcm.onWindowFocusChanged(this, hasFocus);
		if(isCreat&&hasFocus){
			isCreat=false;
			ShowDetail();
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		isActive = true;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
    public void onStop() {
        super.onStop();
		isActive = false;
    }
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	   EventBus.getDefault().unregister(this);  
	   // Called after unregistering, so the handlers get no further events once the job queue
	   // stops.
	   jobManager.stop();
	}

	  /**
	   * The test command does nothing; a show-message command opens the GCM dialog with no extra
	   * data.
	   */
	  public void onEventMainThread(GcmEvent event){
	    switch(event.getCmd()){
	    case ClassType.GCM_CMD_TEST:
	        	 break;
	    case ClassType.GCM_CMD_SHOW_MESSAGE:
	         DialogGcm.showGcm(this,null);
	         break;    
	    	 
	    }
	  }	
	  public void onEventMainThread(PostEvent event){
		  // While the activity is stopped, only the reply to its own request is handled.
		  if (isActive == false && !toString().equals(event.getReturnStr())) return;
		  // The loading dialog is dismissed for every event that passes the filter, even when its
		  // type is not the cancel reply.
		  DiloagHttpLoading.dismiss();
		  if(event.getType()==PostEnum.set_buy_cancel_membac){
				try {
						JSONObject j=new JSONObject(event.getResult());
						// On success the cancel time is written into buy, the purchase is saved
						// through ManageBuyList, and the user config is updated by BuyBallD and
						// saved. The activity then returns RESULT_OK with isRefresh true so the
						// caller can reload.
						if(j.optBoolean("rtc")==true){
							String CancelDateTime=j.optString("CancelDateTime");
							buy.setCancelDateTime(CancelDateTime);
							ManageBuyList mbl=ManageBuyList.getInstance(this);
							mbl.setBuy(buy);
							BuyBallD bbd=new BuyBallD(this);
							cu=bbd.setBuyDataCancel(cu,buy);
							mcu.setData(cu);
							Intent i=new Intent();
							Bundle b=new Bundle();
							b.putBoolean("isRefresh", true);
							i.putExtras(b);
							setResult(RESULT_OK,i);
							finish();
						}else{
							// finish() does not end this method, so the toast below is shown for
							// every failure, including the login redirect and the two time errors.
							int err_type=j.optInt("err_type");
							if(err_type==ClassType.PHP_ERROR_LOGIN_API_ERROR){
								Intent intent = new Intent();
								intent.setClass(this, LoginActivity.class);
								startActivity(intent);
								finish();
							}else if(err_type==ClassType.PHP_ERROR_NOT_BUY_TIME||err_type==ClassType.PHP_ERROR_BUY_DATE){
								finish();
							}
						
							String msg=ClassType.getErrorMsg(j.optInt("err_type"));
							Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					   }
					
				} catch (Exception e) {
	
				}
		  }
	  }
	  public void Cancel(View v){
		  finish();
	  }
	  public void CancelBuy(View v){

		  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  	String Alert_Delete_Msg=getResources().getString(R.string.Alert_Delete_Msg);
		  	// The confirmation message ends with the purchase number, e.g. "<Alert_Delete_Msg>
		  	// 15?".
		  	builder.setMessage(Alert_Delete_Msg+" "+buy.getNo()+"?");
		  	builder.setTitle(R.string.Alert_Delete_Title);
		  	builder.setNegativeButton(R.string.Btn_Cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
				}
		  	});
		  	builder.setPositiveButton(R.string.Btn_Submit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String user_id=reg.getUser_id();
					String  api_key=reg.getApi_key();
					// Nothing is sent and no loading dialog appears when the connection check
					// fails.
					if(NetworkUtil.checkInternetConnection(BuyDetailMemBacActivity.this, true, R.string.Toast_Open_Network)){
						DiloagHttpLoading.show(BuyDetailMemBacActivity.this);
						String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
								android.provider.Settings.Secure.ANDROID_ID);
			    		String url=getResources().getString(R.string.app_api_path)+"set_buy_cancel_membac.php";
			    		Gson gson = new Gson();
			    		String data = gson.toJson(buy);
			    		JSONObject  paramsJson  = new JSONObject();
				        try {
				        	 paramsJson.put("user_id",user_id);
				             paramsJson.put("api_key",api_key);
				             paramsJson.put("android_id",android_id);
				             // data holds the whole Buy as a Gson JSON string, so it travels as a
				             // string value inside the outer JSON object.
				             paramsJson.put("data",data);
					    } catch (JSONException e) {
					    				e.printStackTrace();
					    }
				        
						// The activity's toString is the return tag that the PostEvent handler
						// compares against getReturnStr.
						jobManager.addJobInBackground(new PostJob(url,paramsJson ,PostEnum.set_buy_cancel_membac,BuyDetailMemBacActivity.this.toString()));
					}
				}
			});
		  	AlertDialog dialog = builder.create();
		  	dialog.show();
	  }
	  private void ShowDetail(){
		  TextView textViewNote=(TextView) this.findViewById(R.id.textViewNote);
		  TextView textViewDate=(TextView) this.findViewById(R.id.textViewDate);
		  TextView textViewD=(TextView) this.findViewById(R.id.textViewD);
		  TextView textViewNo=(TextView) this.findViewById(R.id.textViewNo);		  
		  EditText editTextBuy1=(EditText) this.findViewById(R.id.editTextBuy1);
		  EditText editTextBuy2=(EditText) this.findViewById(R.id.editTextBuy2);
		  EditText editTextBuy3=(EditText) this.findViewById(R.id.editTextBuy3);
		  
		  TextView textViewTotal=(TextView) this.findViewById(R.id.textViewTotal);
		
		  TextView textViewRate=(TextView) this.findViewById(R.id.textViewRate);
		  TextView textViewRateL=(TextView) this.findViewById(R.id.textViewRateL);
		  
		  TextView textViewBetNameL=(TextView) this.findViewById(R.id.textViewBetNameL);
		  TextView textViewBetNameM=(TextView) this.findViewById(R.id.textViewBetNameM);
		  TextView textViewBetNameR=(TextView) this.findViewById(R.id.textViewBetNameR);
		  
		  TextView textViewLotteryM=(TextView) this.findViewById(R.id.textViewLotteryM);
		
		  
		  try {
			// This local list hides the field of the same name; only the local one is filled and
			// passed on.
			ArrayList<String> buyNum=new ArrayList<String>();
			  JSONArray jnum=new JSONArray(buy.getNum());
			  for (int i=0;i<jnum.length();i++){
				    buyNum.add(i,jnum.optString(i));
			   }
			   // D "2", "3" or "4" gives redioD 0, 1 or 2, which setBuyNum maps to 10, 5 and 5
			   // numbers per row.
			   setBuyNum(Integer.parseInt(buy.getD())-2,buyNum);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		 
		  textViewNote.setText(buy.getNote());
		  textViewDate.setText(buy.getDate());
		  
		  textViewD.setText(buy.getD()+"D");
		  textViewNo.setText("No:"+buy.getNo());
		  
		
		  editTextBuy1.setText(buy.getBuy1());//loto
		  editTextBuy2.setText(buy.getBuy2());
		  editTextBuy3.setText(buy.getBuy3());
		  
		 
		  textViewTotal.setText(buy.TotalPrice()+"");
		  
		// The rate labels are fixed per D; any other D leaves the layout's defaults in place.
		if (buy.getD().equals("2")) {
			textViewRate.setText("27");
			textViewRateL.setText("4");
			textViewBetNameL.setText(R.string.String_Bet_Name_MemBac2);	
		}
		else if (buy.getD().equals("3")) {
			textViewRate.setText("23");
			textViewRateL.setText("3");
			textViewBetNameL.setText(R.string.String_Bet_Name_MemBac3);	
			
		}
		else if (buy.getD().equals("4")) {
			textViewRate.setText("20");
			textViewRateL.setText("6");
			textViewBetNameL.setText(R.string.String_Bet_Name_MemBac4);	
			
		}
		
		
		
		try {
			JSONObject CompAll=new JSONObject(buy.getCompAll());
			// Only the first entry of the "mien_bac" array in CompAll is shown.
			JSONArray Jmien_bac=CompAll.optJSONArray("mien_bac");
			TextView textViewMenBacComp=(TextView) this.findViewById(R.id.textViewMenBacComp);
			String comp=Jmien_bac.optString(0);
			textViewMenBacComp.setText(comp);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
	
		
		// lot is a JSON object keyed by company name, each value holding Head, Last and All
		// arrays. Each Head entry adds buy3, each Last entry buy1 and each All entry buy2 to
		// lotteryMoney. Example: 1 Head and 2 Last entries with buy3=10 and buy1=5 give 10+5+5=20.
		String lot=buy.getLottery();
		int lotteryMoney=0;
		int index=0;
		  String CompName="";
		  // Never changed after this, so the check further down only requires lotteryCompLength to
		  // be non-zero.
		  int buyCompLength=0;

		  int lotteryCompLength=0;
		
		try {
			JSONObject jobj=new JSONObject(lot);
			// An empty lot makes this constructor throw, so lotteryCompLength stays 0 and the
			// screen shows the waiting text.
			lotteryCompLength=jobj.length();
			
		

			if (jobj.length()>0) {
				
				Iterator<?> keys=jobj.keys();
				while(keys.hasNext()){
					 CompName=(String) keys.next();
					if(jobj.get(CompName) instanceof JSONObject){
					   JSONObject jcomp=jobj.optJSONObject(CompName);
					   JSONArray jh=jcomp.optJSONArray("Head");
					   JSONArray jl=jcomp.optJSONArray("Last");
					   JSONArray ja=jcomp.optJSONArray("All");
					   String lottery="";
					   
					   // index counts only companies with at least one hit, so they fill slots
					   // layoutComp1, layoutComp2 and so on in the order the keys are iterated.
					   if(jh.length()>0||jl.length()>0||ja.length()>0)
					   {	
						      index++;
						      for (int i=0;i<jh.length();i++) {
						    	   
						    	    lottery+=jh.optString(i)+",";
									lotteryMoney+=Integer.parseInt(buy.getBuy3());
							
						      }
						      for (int i=0;i<jl.length();i++) {
							        lottery+=jl.optString(i)+",";
									lotteryMoney+=Integer.parseInt(buy.getBuy1());
								
							  }
						      for (int i=0;i<ja.length();i++) {
						    	   lottery+=ja.optString(i)+",";	
									lotteryMoney+=Integer.parseInt(buy.getBuy2());
								
							  }
						      // Removes the trailing comma; at least one entry was added, so the
						      // string is never empty here.
						      lottery=lottery.substring(0,lottery.length()-1);
						 
			  				// The layout needs layoutCompN, textViewCompN and textViewLotteryN for
			  				// every index reached, or findViewById returns null and the next lines
			  				// throw.
			  				int layoutComp_id=getResources().getIdentifier("layoutComp"+index, "id", "com.zentevan.xoso");
							int textViewComp_id=getResources().getIdentifier("textViewComp"+index, "id", "com.zentevan.xoso");
							int textViewLottery_id=getResources().getIdentifier("textViewLottery"+index, "id", "com.zentevan.xoso");
						
							LinearLayout layoutComp = (LinearLayout) this.findViewById(layoutComp_id);
							TextView textViewComp=(TextView) this.findViewById(textViewComp_id);
							TextView textViewLottery=(TextView) this.findViewById(textViewLottery_id);
		  							  							
							layoutComp.setVisibility(View.VISIBLE);
							textViewComp.setText(CompName);
							textViewLottery.setText(lottery);
					   } 	
					}
		        }
			}
		} catch (JSONException e) {

		}
		
		ImageView imageViewDel=(ImageView) this.findViewById(R.id.imageViewDel);
		// Cancelled purchases show "Cancel" without the delete icon. A purchase dated on the
		// current order date shows the waiting text and keeps the delete icon, the only case where
		// cancelling is offered. Any other purchase shows its results with the icon hidden.
		if (!buy.getCancelDateTime().equals("")) {
			 textViewLotteryM.setText("Cancel");
			 imageViewDel.setVisibility(View.GONE);
		 }
		else if (buy.getDate().equals(ConfigG.getOrderDateMemBac())) {			    
			 textViewLotteryM.setText(R.string.String_Cho_Xo_So);
			 imageViewDel.setVisibility(View.VISIBLE);
		}else 
		{
			if (lotteryCompLength>=buyCompLength&&lotteryCompLength!=0) {
				textViewLotteryM.setText(lotteryMoney+"");
				
				
			    View layoutGetT=	this.findViewById(R.id.layoutGetT);
			    View layoutCostT=	this.findViewById(R.id.layoutCostT);
			    View layoutSumT=	this.findViewById(R.id.layoutSumT);
			    
			    View layoutGetTLine=this.findViewById(R.id.layoutGetTLine);
			    View layoutCostTLine=this.findViewById(R.id.layoutCostTLine);
				
					layoutGetT.setVisibility(View.VISIBLE);
					layoutCostT.setVisibility(View.VISIBLE);
					layoutSumT.setVisibility(View.VISIBLE);
					layoutGetTLine.setVisibility(View.VISIBLE);
					layoutCostTLine.setVisibility(View.VISIBLE);
					
					double dc=0,pj=0;			

					// The user's own D2–D4 rates from registration are used only when all three
					// are non-empty; otherwise the global config rates apply.
					if(!"".equals(reg.getD2())&&!"".equals(reg.getD3())&&!"".equals(reg.getD4())){
						D234 d2=D234.toClass(reg.getD2());
						D234 d3=D234.toClass(reg.getD3());
						D234 d4=D234.toClass(reg.getD4());	
						
						if (buy.getD().equals("2")) {
							dc=d2.getBet();
							pj=d2.getPrize();
						}
						else if (buy.getD().equals("3")){
							dc=d3.getBet();
							pj=d3.getPrize();	
						}
						else if (buy.getD().equals("4")){
							dc=d4.getBet();
							pj=d4.getPrize();	
						}	
					}else{
						
						if (buy.getD().equals("2")) {
							dc=ConfigG.getDC2();
							pj=ConfigG.getPJ2();
						}
						else if (buy.getD().equals("3")){
							dc=ConfigG.getDC3();
							pj=ConfigG.getPJ3();	
						}
						else if (buy.getD().equals("4")){
							dc=ConfigG.getDC4();
							pj=ConfigG.getPJ4();	
						}
						
					}
					// get is truncated by the cast, while cost is rounded. Example: lotteryMoney
					// 20 and pj 70 give get 1400; TotalPrice 100 and dc 75 give cost 75, so the
					// net shown is 1325.
					int get=(int)(lotteryMoney*pj);//phai 
					int cost=(int)Math.round(buy.TotalPrice()*dc/100);//trai
					
					TextView textViewGetT=(TextView) this.findViewById(R.id.textViewGetT);
					TextView textViewCostT=(TextView) this.findViewById(R.id.textViewCostT);
					TextView textViewSumT=(TextView) this.findViewById(R.id.textViewSumT);
					
					textViewGetT.setText(get+" = "+lotteryMoney+" * "+pj);
					textViewCostT.setText(cost+" = "+buy.TotalPrice()+" * "+dc+" / 100  ");
					textViewSumT.setText((get-cost)+" = "+get+" - "+cost);
					
					// A positive net is drawn red, and zero or a loss blue.
					if((get-cost)>0){
						textViewSumT.setTextColor(Color.RED);
					}else{
						textViewSumT.setTextColor(Color.BLUE);	
					}
					
			}
			else{
				textViewLotteryM.setText(R.string.String_Cho_Xo_So);
			}
			
			
			if (lot.equals("")) {
				textViewLotteryM.setText(R.string.String_Cho_Xo_So);	
			}
			
			
			
			imageViewDel.setVisibility(View.GONE);
		}
		
	    
	  }
	  /**
	   * Removes every row added earlier and starts a fresh list, so calling setBuyNum again
	   * replaces the numbers rather than adding to them.
	   */
	  private void clearBuyNumViewArr(){
		  LinearLayout linearLayoutBall=(LinearLayout) this.findViewById(R.id.linearLayoutBall);
		  for(int i=0;i<BuyNumView.size();i++){
			    View itemView=BuyNumView.get(i);
			    linearLayoutBall.removeView(itemView);
		  }
		  BuyNumView=new ArrayList<View>();
	  }
	  /**
	   * Numbers fill rows inflated from view_buy_num10 or view_buy_num5 in turn; a redioD outside
	   * 0–2 keeps 10 columns. c counts from 1, and a new row starts whenever c % clum is 1. Each
	   * number goes into the TextView "Num" + c % clum. With 5 columns, the 1st–4th numbers use
	   * Num1–Num4, the 5th uses Num0 and the 6th starts a second row, so each row layout must
	   * contain Num0 to Num(clum-1).
	   */
	  public void  setBuyNum(int redioD,ArrayList<String> buyNum){
		   LinearLayout linearLayoutBall=(LinearLayout) this.findViewById(R.id.linearLayoutBall);		   
		   clearBuyNumViewArr();
		    int clum=10;
		    switch(redioD){
		    	case 0:
		    		 clum=10;
		    			break;	
		    	case 1:
		    		 clum=5;
	    			break;	
		    	case 2:
		    		 clum=5;
		    			break;	
		    }
		    int c=0;
		    for(String s:buyNum){
		    	c++;
		    	View itemView;
		    	if (c%clum==1) {
		    	
		    	    int id=getResources().getIdentifier("view_buy_num"+clum  , "layout", getApplicationContext().getPackageName());
		   	        itemView=LayoutInflater.from(this).inflate(id, null, false);

		   	     
		   	        BuyNumView.add(itemView);
				    linearLayoutBall.addView(itemView);
		    	}
		    	else{
		    		
		    	   itemView=BuyNumView.get(BuyNumView.size()-1);
		    	}
	    	   
				int id=getResources().getIdentifier("Num"+c%clum, "id", getApplicationContext().getPackageName());
			    TextView t = (TextView) itemView.findViewById(id);	
			    
				t.setText(s);
		    
			
		    }
		    
	 }
}
