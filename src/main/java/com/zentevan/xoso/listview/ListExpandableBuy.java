/*
 * Backs an expandable list of purchases, where each group is a list of Buy records and each child
 * is one Buy. Group rows total the non-cancelled stake and winnings across the group, and
 * depending on the draw date and how many results have arrived they either show those totals or
 * hide them behind "--". Payout and deduction rates come from the registration data when it holds
 * all three digit tables, otherwise from the app config. Both sources are read once in the
 * constructor, so later changes need a new adapter. Views are recycled through holder objects kept
 * in each row's tag.
 */
package com.zentevan.xoso.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevan.lib.project.gson.Buy;
import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.project.gson.D234;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.manager.save.ManagerConfigData;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListExpandableBuy extends BaseExpandableListAdapter {
	/**
	 * Outer list is the groups and inner lists are the purchases shown as each group's children;
	 * positions from the list view index straight into it.
	 */
	ArrayList<ArrayList<Buy>> objects;
	Activity act;
	private boolean isCreat = false;
	private ManagerConfigData mcd;
	private ConfigG ConfigG;
	private RegManager regm;
	private Reg reg;
	/**
	 * When true, group titles show the first purchase's date with a time icon instead of a
	 * purchase note.
	 */
	boolean mode = false;
	
	

	public ListExpandableBuy(Activity act, int textViewResourceId,  ArrayList<ArrayList<Buy>> objects, boolean mode) {
		super();
		this.act = act;
		this.objects = objects;
		this.mode = mode;
		
		// Registration and config are captured once here, and getGroupView and getChildView read
		// these snapshots for rates and the order date.
		regm = RegManager.getInstance(act);
		reg = regm.getRegData();
		
		mcd = ManagerConfigData.getInstance(act);
		ConfigG = mcd.getConfigG();
	}

	@Override
	public int getGroupCount() {
		return objects.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return objects.get(groupPosition).size();
	}

	@Override
	public ArrayList<Buy> getGroup(int groupPosition) {
		return objects.get(groupPosition);	
	}

	@Override
	public Buy getChild(int groupPosition, int childPosition) {
		return objects.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are just positions, so they change whenever the lists are reordered.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		View row = convertView;

        ViewGroupHolder holder = null;

        // Inflate and look up child views only for a new row; a recycled row already carries its
        // holder in its tag.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.expandable_buy_group, parent, false);

            holder = new ViewGroupHolder();
            holder.textViewTitle = (TextView) row.findViewById(R.id.textViewTitle);

            holder.textViewSumBuy = (TextView) row.findViewById(R.id.textViewSumBuy);

            holder.textViewSumAll = (TextView) row.findViewById(R.id.textViewSumAll);

            holder.textViewSumLottery = (TextView) row.findViewById(R.id.textViewSumLottery);

            holder.imageViewIccon = (ImageView) row.findViewById(R.id.imageViewIccon);
            
            holder.imageViewButton = (ImageView) row.findViewById(R.id.imageViewButton);
            
            row.setTag(holder);
        }
        else
        {
            holder = (ViewGroupHolder)convertView.getTag();
        }
        
        ArrayList<Buy> Gb = getGroup(groupPosition);
        
        String title = "";
        
        int costSum = 0;
        int LotterySum = 0;
        int allSum = 0;
        
        
        // Each purchase in the loop may overwrite this flag, so the shown state follows the last
        // purchase that reaches an assigning branch; a later-dated purchase with enough results
        // keeps the previous value.
        boolean isOpen = true;
        
        for (int i = 0; i < Gb.size(); i++) {
        	Buy b = getGroup(groupPosition).get(i);
        	title = b.getNote();
        	
        	// tổng vốn
        	if(b.getCancelDateTime().equals("")){
        		costSum += b.TotalPrice();
        	}
        	
        	// có bị cancel số nào ko cả 1 luôn => cũng như là ko cảm thôi
        	if(b.getCancelDateTime().equals("")){
        		if(!b.getLottery().equals("")){
        			
        		}
        	}
        	int c_length  = 0;
        	// Starts at -1 so that a comp or lottery string that fails to parse counts as having
        	// fewer results than numbers, which keeps the totals hidden.
        	int l_length  = -1;
        	
        	try { 
        		c_length = new JSONArray(b.getComp()).length();
        		l_length = new JSONObject(b.getLottery()).length();
		    } catch (JSONException e) {		    	
		    }
        	
        	// xử lý ngày xổ
        	if(b.getDate().compareTo(ConfigG.getOrderDate()) < 0){
        		// ngày cũ hơn ngày cho xem => được show ra
        		isOpen = true;
        	}else{
        		// Dates are compared as strings, so the ordering is chronological only for
        		// fixed-width, year-first text. A purchase on the current order date always hides
        		// the totals. A later one hides them until the lottery object has as many entries
        		// as the comp array, e.g. 3 numbers with 2 results stays hidden.
        		if(b.getDate().equals(ConfigG.getOrderDate())){
            		isOpen = false;
            	}else{
            		// ngày mua mới hơn ngày cho xem: kiểm tra đủ số chưa
            		if(l_length < c_length){
            			// chưa đủ số hiện tại phải hiện ---
            			isOpen = false;
            		}else{
            			// đã đủ số =) 
            		}
            	}
        	}
        	
        	// tổng giải
        	double dc  = 0;
        	double pj  = 0;
        	// Rates come from the registration's JSON tables only when D2, D3 and D4 are all
        	// non-empty, otherwise from the config fields. A type that matches none of the
        	// branches leaves both rates at 0.
        	if(!"".equals(reg.getD2()) && !"".equals(reg.getD3()) && !"".equals(reg.getD4())){
    			// có dữ liệu trong req về rồi
    			D234 d2 = D234.toClass(reg.getD2());
    			D234 d3 = D234.toClass(reg.getD3());
    			D234 d4 = D234.toClass(reg.getD4());
    			D234 t1 = D234.toClass(reg.getT1());
    			D234 t2 = D234.toClass(reg.getT2());
    			
    			// Type T picks its rates by the Tan value 1 or 2; any other type picks by the
    			// digit count 2, 3 or 4.
    			if(b.getDT().equals("T")){
    				if(b.getTan().equals("1")){
    					dc = t1.getBet();
    					pj = t1.getPrize();
    				}else if(b.getTan().equals("2")){
    					dc = t2.getBet();
    					pj = t2.getPrize();
    				}
    			}else if(b.getD().equals("2")){
					dc = d2.getBet();
					pj = d2.getPrize();
				}else if(b.getD().equals("3")){
					dc = d3.getBet();
					pj = d3.getPrize();
				}else if(b.getD().equals("4")){
					dc = d4.getBet();
					pj = d4.getPrize();
				}
        	}else{
        		if(b.getDT().equals("T")){
    				if(b.getTan().equals("1")){
    					dc = ConfigG.getBT1();
    					pj = ConfigG.getPT1();
    				}else if(b.getTan().equals("2")){
    					dc = ConfigG.getBT2();
    					pj = ConfigG.getPT2();
    				}
    			}else if(b.getD().equals("2")){
					dc = ConfigG.getDC2();
					pj = ConfigG.getPJ2();
				}else if(b.getD().equals("3")){
					dc = ConfigG.getDC3(); 
					pj = ConfigG.getPJ3();
				}else if(b.getD().equals("4")){
					dc = ConfigG.getDC4();
					pj = ConfigG.getPJ4();
				}
        	}
        	
        	if(b.getCancelDateTime().equals("") && !b.getLottery().equals("")){
        		// Net result is results times the prize rate minus the stake percentage. For
        		// example, 2 results at rate 70 with a stake of 1000 at 75 percent gives 140 minus
        		// 750, which is -610. The compound assignment truncates the double back to int.
        		LotterySum += b.getLotteryTotal();
        		
   	    	 	// tính tiền trúng
        		allSum += b.getLotteryTotal() * pj - Math.round(b.TotalPrice()* dc / 100);
        	}
        }
        holder.textViewSumBuy.setText(costSum+"");
    	
        if(isOpen){
        	holder.textViewSumLottery.setText(LotterySum+"");
            
            holder.textViewSumAll.setText(allSum+"");
            
            // Positive net shows red, and zero or negative shows white; the color is set in every
            // branch because rows are recycled.
            if(allSum > 0){
            	holder.textViewSumAll.setTextColor(Color.RED);
            }else{
            	holder.textViewSumAll.setTextColor(Color.WHITE);
            }
        }else{
        	holder.textViewSumLottery.setText("--");
            
            holder.textViewSumAll.setText("--");
            holder.textViewSumAll.setTextColor(Color.WHITE);
        }
        
        // In date mode the title is the first purchase's date; otherwise it is the note of the
        // last purchase looped over.
        if(mode){
        	holder.imageViewIccon.setImageResource(R.raw.title_bar_l_time);
        	title = getGroup(groupPosition).get(0).getDate();
        }
        
        // Empty titles become an underscore so the row keeps visible text.
        if(title.equals("")){
        	title = "_";
        }
        
        holder.textViewTitle.setText(title);
        
        // Indicator image follows the group's expanded state.
        if(isExpanded){
        	holder.imageViewButton.setImageResource(R.raw.in_a_name_bar_op);
        }else{
        	holder.imageViewButton.setImageResource(R.raw.in_a_name_bar_cl);
        }
        
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		View row = convertView;

        ViewChildHolder holder = null;

        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            row = inflater.inflate(R.layout.expandable_buy_child, parent, false);

            holder = new ViewChildHolder();
            holder.textViewTitle = (TextView) row.findViewById(R.id.textViewTitle);
            
            holder.textViewNo = (TextView) row.findViewById(R.id.textViewNo);
            
            holder.textViewD = (TextView) row.findViewById(R.id.textViewD);
            
            holder.textViewBuyAmount = (TextView) row.findViewById(R.id.textViewBuyAmount);
            
            holder.textViewWinAmount = (TextView) row.findViewById(R.id.textViewWinAmount);
            
            row.setTag(holder);
        }
        else
        {
            holder = (ViewChildHolder)convertView.getTag();
        }
        Buy b = getChild(groupPosition, childPosition);
        String title =  b.getType();
        // D purchases of type Miền Nam show an underscore instead of the type name.
        if(b.getDT().equals("D")){
        	if(b.getType().equals("Miền Nam")){
        		title =  "_";
        	}
        	
        }
        
        holder.textViewTitle.setText(title);
        holder.textViewNo.setText(b.getNo());

        // Label is the digit count with D for D purchases, otherwise the Tan value with T, e.g. 3D
        // or 2T.
        if(b.getDT().equals("D")){
        	holder.textViewD.setText(b.getD()+"D");
        }else{
        	holder.textViewD.setText(b.getTan()+"T");
        }
        
        holder.textViewBuyAmount.setText(b.TotalPrice()+"");
        // Cancelled purchases show cancel text. Otherwise only a purchase on the current order
        // date hides its win amount, whereas the group row also hides later dates that lack
        // results.
        if(!b.getCancelDateTime().equals("")){
        	holder.textViewWinAmount.setText("cancel");
        }
        else{
        	if(b.getDate().equals(ConfigG.getOrderDate())){
        		// ngày mua là ngày hiện tại => phải hiện lên ---
        		holder.textViewWinAmount.setText("--");
        	}else{
        		holder.textViewWinAmount.setText(b.getLotteryTotal()+"");
        	}
        }
        
        
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Holders cache looked-up views in the row tag so recycled rows skip findViewById.
	 */
	static class ViewGroupHolder
	{
		TextView textViewTitle;
		TextView textViewSumBuy;
		TextView textViewSumAll;
		TextView textViewSumLottery;
		ImageView imageViewIccon;
		ImageView imageViewButton;
	}
	
	static class ViewChildHolder
	{
		TextView textViewTitle;
		TextView textViewNo;
		TextView textViewD;
		TextView textViewBuyAmount;
		TextView textViewWinAmount;
	}

}
