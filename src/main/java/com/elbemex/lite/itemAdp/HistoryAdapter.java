/*
 * Shows saved heart-rate measurements in the History activity. Parsing loads cursor rows into
 * History_Container items, and SetListItem inflates one row per item showing its key, average rate
 * and date, with the first row shaded gray as selected. Tapping a row moves the gray highlight and
 * passes its item to History. Ticking a row's checkbox adds its item to a selection list, and
 * deleteSelectItem removes the selected items from the history table by primary key. The context
 * must be the History activity, because the tap handler and setFirst cast it to History.
 */
package com.elbemex.lite.itemAdp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elbemex.lite.R;
import com.elbemex.lite.activity.History;
import com.elbemex.lite.container.BaseContainer;
import com.elbemex.lite.container.History_Container;
import com.elbemex.lite.db.DB;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class HistoryAdapter extends BaseAdapter {

	/**
	 * The row currently shaded gray; it is reset to black when another row is tapped.
	 */
	private View m_prevView = null; // 이전 View
	private ArrayList<BaseContainer> m_arrSelectList = new ArrayList<BaseContainer>(); // 삭제를 위한 멤버변수
	
	public HistoryAdapter(Context context, int textViewResourceId, ArrayList<BaseContainer> items ) {
		super(context, textViewResourceId, items);
	}
	
	@Override
	public void SetListItem() {
		History_Container	data = null;
		
		TextView pk = null;
		TextView hr = null;
		TextView date = null;
		
		View v = null;
		
		//System Service 얻기 ( 레이아웃 Inflate )
		LayoutInflater vi = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for ( int idx=0; idx < m_Items.size(); idx++ )
		{
			data = (History_Container)m_Items.get( idx );
			
			// 각각의 Layer 처리
			v = vi.inflate( R.layout.history_list, null );
			
			// The tag lets onDetail, setFirst and setCheckAll get the item back from its row view.
			v.setTag(data);	// Container 주입
			
			pk  = (TextView) v.findViewById(R.id.list_pk);
			hr  = (TextView) v.findViewById(R.id.list_hr);
			date= (TextView) v.findViewById(R.id.list_date);

			pk.setText( Integer.toString(data.pk)  );
			hr.setText(String.format("%s : %d", m_Context.getString(R.string.list_heart_rate_title), data.avg_hr)  );
			date.setText( data.date  );
			v.setOnClickListener( onDetail );
			
			m_ListView.add(v);
			
			CheckBox check = (CheckBox)v.findViewById(R.id.list_check);
			check.setTag(data);	// 체크 리스너에서 사용할 Container
			check.setOnCheckedChangeListener( onSelect );
		}
		
		// With no items no row is highlighted and m_prevView stays null.
		if ( m_Items.size() > 0 )
		{
			v = m_ListView.get(0);
			v.setBackgroundColor(Color.GRAY);
			m_prevView = v;
		}
	}
	
	/* 리스너 설정 */
	private View.OnClickListener onDetail = new View.OnClickListener() {
		
		@Override
		public void onClick( View v ) {
			
			History_Container data = (History_Container)v.getTag();	// Container
			
			if ( data != null ) {
				if ( m_prevView != null ) {
					m_prevView.setBackgroundColor(Color.BLACK);
				}
				
				v.setBackgroundColor(Color.GRAY);
				m_prevView = v;
				
				// affirm the UI selected.
				((History)HistoryAdapter.this.m_Context).setSelectItem( data );
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener onSelect = new CompoundButton.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			if ( isChecked == true )
			{
				m_arrSelectList.add(  (BaseContainer)buttonView.getTag() );
			}
			else
			{
				m_arrSelectList.remove( (BaseContainer)buttonView.getTag() );
			}
		}
	};
	
	@Override
	public void Parsing( Cursor c )
	{
		// Data 없을 때 예외처리
		if(c != null) {
			// Columns are read in the order pk, date, max, min, avg; each numeric column is read
			// as a string and parsed, so a non-numeric value throws NumberFormatException.
			if( c.getCount() > 0 ) {
				 c.moveToFirst();
				 
				 do {
					 //컨테이너 적재
					 History_Container container = new History_Container();
					 
					 container.pk = Integer.parseInt(c.getString(0));	//기본키
					 container.date = c.getString(1);	//날짜
					 container.max_hr = Integer.parseInt(c.getString(2));	//최대심박수
					 container.min_hr = Integer.parseInt(c.getString(3));	//최소심박수
					 container.avg_hr = Integer.parseInt(c.getString(4));	//평균심박수
					 
					 m_Items.add( container );
				 } while( c.moveToNext() );
			}
		}
	}
	
	/* 선택된 리스트개수를 반환 */
	public int getSelectItemCount()
	{
		return m_arrSelectList.size();
	}
	
	/* 선택된 리스트를 모두 비운다. */
	public void clearSelectItem()
	{
		m_arrSelectList.clear();
	}
	
	/* 이전 아이템 뷰 얻기 */
	public View getSelectItemView()
	{
		return m_prevView;
	}
	
	/* 선택된 리스트를 삭제한다. */
	public void deleteSelectItem()
	{
		// 데이터 베이스로부터 Delete
		DB db = DB.GetInstance();
		db.open();
			
		for ( int idx=0; idx < m_arrSelectList.size(); idx++ )
		{
			try
			{
				History_Container data = (History_Container)m_arrSelectList.get( idx );
				
				// An exception while deleting one item is swallowed so the remaining selected
				// items are still deleted.
				String query = "pk=" + data.pk;
				db.Delete( "history", query );
			}
			catch ( Exception e ) {}
		}
		
		m_arrSelectList.clear();
		db.close();
	}
	
	// 모두 선택
	public void setCheckAll( boolean bSelect )
	{
		// setChecked fires onSelect only for boxes whose state changes, and that listener may
		// already have added the item; the contains test prevents a second entry. With false, the
		// cleared list stays empty.
		m_arrSelectList.clear();
		
		for ( int idx=0; idx < m_ListView.size(); idx++ )
		{
			View v = m_ListView.get( idx );
			CheckBox check = (CheckBox)v.findViewById(R.id.list_check);
			check.setChecked( bSelect );
			
			// 체크 리스너가 이미 추가한 항목은 중복 추가하지 않는다.
			if ( bSelect && !m_arrSelectList.contains( v.getTag() ) )
				m_arrSelectList.add(  (BaseContainer)v.getTag() );
		}
	}

	@Override
	public void setFirst() {
		// Reports the first item to History but leaves the highlight unchanged.
		if ( m_ListView.size() > 0 )
		{
			View v = m_ListView.get(0);
			
			History_Container data = (History_Container)v.getTag();	// Container
			
			if ( data != null )
				((History)m_Context).setSelectItem( data );
		}
	}
}
