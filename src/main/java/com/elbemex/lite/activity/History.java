/*
 * Lists the rows of the history table newest first and shows one row's date and heart rates in the
 * header above the list. onCreate makes sure the shared DB has an adapter, wires the delete button
 * and the check-all box to the list adapter, then calls loadList, which rebuilds the adapter's
 * contents from a fresh query. Deleting calls loadList again, so the list always matches the table
 * after a delete. setSelectItem is public and takes a History_Container to fill the header.
 */
package com.elbemex.lite.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elbemex.lite.R;
import com.elbemex.lite.container.BaseContainer;
import com.elbemex.lite.container.History_Container;
import com.elbemex.lite.db.DB;
import com.elbemex.lite.db.DBAdapter;
import com.elbemex.lite.itemAdp.HistoryAdapter;

import java.util.ArrayList;

/**
 * History screen of the older version: the saved measurements in a list, the selected one shown
 * above it, checked rows deleted.
 */
public class History extends Activity {
	private HistoryAdapter m_Adapter = null;
	private TextView m_Date;
	private TextView m_AvgHR;
	private TextView m_MinHR;
	private TextView m_MaxHR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		DB db = DB.GetInstance();
		// The DB singleton may already hold an adapter from another screen; a new one is set only
		// when none is held.
		if (db.BeingADP() == false)
			db.SetDBADP(new DBAdapter(this));

		m_Date = (TextView) findViewById(R.id.history_date);
		m_AvgHR = (TextView) findViewById(R.id.history_avg);
		m_MinHR = (TextView) findViewById(R.id.history_min);
		m_MaxHR = (TextView) findViewById(R.id.history_max);

		m_Adapter = new HistoryAdapter(this, R.layout.history_list, new ArrayList<BaseContainer>());
		((ListView) findViewById(R.id.history_listview)).setAdapter(m_Adapter);

		findViewById(R.id.history_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_Adapter.deleteSelectItem();
				loadList();
			}
		});
		((CheckBox) findViewById(R.id.history_check_all)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				m_Adapter.setCheckAll(isChecked);
			}
		});

		loadList();
	}

	private void loadList() {
		// Items and selection are reset before the query, so a reload starts from an empty list
		// instead of adding to the old rows.
		m_Adapter.ItemClear();
		m_Adapter.clearSelectItem();

		DB db = DB.GetInstance();
		db.open();
		// Ordering by pk descending lists the most recently inserted rows first.
		Cursor c = db.rawQuery("select * from history order by pk desc", null);
		m_Adapter.Parsing(c);
		if (c != null)
			c.close();
		db.close();

		m_Adapter.SetListItem();
		m_Adapter.notifyDataSetChanged();
		m_Adapter.setFirst();
	}

	public void setSelectItem(History_Container data) {
		m_Date.setText(String.format("%s %s", getString(R.string.measure_date), data.date));
		m_AvgHR.setText(String.format("%s: %d bpm", getString(R.string.avg_hr), data.avg_hr));
		m_MinHR.setText(String.format("%s: %d bpm", getString(R.string.min_hr), data.min_hr));
		m_MaxHR.setText(String.format("%s: %d bpm", getString(R.string.max_hr), data.max_hr));
	}
}
