/*
 * Base list adapter that builds one row View per item ahead of time and keeps them in m_ListView.
 * getView serves those stored rows by position instead of inflating new ones. Subclasses fill
 * m_Items with Parsing, build the rows with SetListItem, then report the first item with setFirst.
 */
package com.elbemex.lite.itemAdp;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elbemex.lite.container.BaseContainer;

import java.util.ArrayList;

public abstract class BaseAdapter extends ArrayAdapter<BaseContainer> {

	// 멤버변수.
	protected Context m_Context = null;
	protected ArrayList<BaseContainer>	m_Items = null;		// Container 실제 데이타
	protected ArrayList<View>	m_ListView = null;			// 리스트뷰(커서)
	
	public BaseAdapter(Context context, int textViewResourceId, ArrayList<BaseContainer> items )
	{
		super( context, textViewResourceId, items );
		
		m_Context = context;
		m_Items = items;
		m_ListView = new ArrayList<View>();
	}
	
	/* 모든 아이템 클리어 */
	public void ItemClear()
	{
		m_Items.clear();
		m_ListView.clear();
	}
	
	/* 리스트뷰 렌더링 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored; position must be below the size of m_ListView, so SetListItem
		// has to run after the items change.
		View v = m_ListView.get( position );
		return v;
	}
	
	/* 데이터 파싱 */
	public abstract void Parsing( Cursor c );
	
	/* 1. 아이템 리스트 생성 */
	public abstract void SetListItem();
	
	/* 2. 첫번째 아이템 연동 */
	public abstract void setFirst();
}
