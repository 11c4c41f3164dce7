/*
 * Shows a read-only summary of the current user's medication plan. onCreateView inflates the
 * layout, binds the list and its empty-state text, and creates the DAO. loadMedicines then reads
 * the plan synchronously from local storage and hands it to a summary adapter.
 */
package com.torleren.eksp.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.MedicineSummaryAdapter;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;

import java.util.ArrayList;
import java.util.List;

public class MedicationPlanFragmentLeft extends Fragment{

	private MedicineSummaryAdapter medicineAdapter;
	private EkspDao medicineDao;
	private Context context;
	List<MedicinesInfo_Entity> medicines = new ArrayList<MedicinesInfo_Entity>();
	
	private ListView listView;
	
	private TextView emptyView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.eksp_medicationplan_fragment_left,
				container, false);
		// Views must be bound first, because setEmptyView and loadMedicines both use listView and
		// emptyView.
		this.initViews(view);
		
		this.context = getActivity();
		
		
		// 新建dao
		medicineDao = new EkspDao(context);
		
		listView.setEmptyView(emptyView);
		
		loadMedicines();
		
		return view;
	}
	private void initViews(View view){
		listView = (ListView) view.findViewById(R.id.mpListView);
		emptyView = (TextView) view.findViewById(R.id.empty);
		
	}
	
	
	private void loadMedicines(){
		// With no stored user info the plan is read under uid "0", the same id the editing
		// fragment saves under when nobody is logged in.
		UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
		String uid = null;
		if(userInfo != null){
			uid = userInfo.getId();
		}else{
			uid = "0";
		}
		
		medicines.clear();
		// The field is reassigned to the DAO's list, so the clear above only empties the previous
		// list object.
		medicines = medicineDao.getMedicinesPlanSync(uid);
		
		listView.setEmptyView(emptyView);
		// Each load builds a new adapter instead of refreshing an existing one.
		medicineAdapter = new MedicineSummaryAdapter(medicines, context);
		listView.setAdapter(medicineAdapter);
	}
	

	

}
