/*
 * Reads the name and type columns of the telephony apgroups provider once, in the constructor,
 * into two parallel arrays ordered by ascending _id. The getters read only these arrays, so later
 * changes in the provider are not seen. When the query returns null, both arrays stay null and the
 * size is 0.
 */
package cn.telvebex.gamebilling.network;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class QueryApGroup {

	protected Context mContext = null;
	protected String[] mGroupTitle = null;
	protected String[] mGroupType = null;
	
	public QueryApGroup(Context context){
		mContext = context;
		loadApGroupInfo();
	}
	
	public int getApGroupSize(){
		return mGroupTitle == null ? 0 : mGroupTitle.length;
	}
	
	public String getApGroupTitle(int index){
		// An index at or past the end returns null instead of throwing.
		return mGroupTitle != null && index < mGroupTitle.length ? mGroupTitle[index] : null;
	}
	
	public String[] getApGroupTitle(){
		return mGroupTitle;
	}
	
	public String getApGroupType(int index){
		return mGroupType != null && index < mGroupType.length ? mGroupType[index] : null;
	}
	
	public String[] getApGroupType(){
		return mGroupType;
	}
	
	protected void loadApGroupInfo(){
		// The projection order sets the column indices used below: 0 is the name and 1 is the
		// type.
		Cursor c = mContext.getContentResolver().query(ApGroups.CONTENT_URI, new String[]{ApGroups.NAME, ApGroups.TYPE}, null, null, ApGroups.DEFAULT_SORT_ORDER);
		if(c != null){
			int i = 0;
			mGroupTitle = new String[c.getCount()];
			mGroupType = new String[c.getCount()];
			try{
				while(c.moveToNext()){
					mGroupTitle[i] = c.getString(0);
					mGroupType[i++] = c.getString(1);
				}
			}finally{
				c.close();
			}
		}
	}
	
	protected final static class ApGroups{
		public static final Uri CONTENT_URI = Uri.parse("content://telephony/apgroups");
		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String VISIBLE = "visible";
		public static final String DEFAULT_SORT_ORDER = "_id ASC";
	}
}
