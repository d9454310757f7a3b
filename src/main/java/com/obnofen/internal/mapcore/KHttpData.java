/*
 * Describes one network request for map data, carries its response bytes, and can travel through
 * an Android Parcel. The request kind in m_data_type decides which fields identify a request.
 * equals and hashCode compare the rectangle for PCLDATA and OVERLAY_TILE, the URL for TILE and
 * PCLMLT, and only the kind for every other type. This lets a request be found again in hash-based
 * collections.
 */
package com.obnofen.internal.mapcore;

import android.os.Parcel;
import android.os.Parcelable;

public class KHttpData implements Parcelable {
	public static final int REQ_EMPTY = 0;
	public static final int REQ_VERSION = 1;
	public static final int REQ_MAPBASE = 2;
	public static final int REQ_PCLBASE = 3;
	public static final int REQ_PCLDATA = 4;
	public static final int REQ_PCLMLT = 5;
	public static final int REQ_POLYGON = 6;
	public static final int REQ_LANDMARK = 7;
	public static final int REQ_TILE = 8;
	public static final int REQ_OVERLAY_TILE = 9;
	
    public int m_data_type ;  //- 数据类型.如2 就是地图的底图
    public int m_iLevel ;     //- 等级.
    public KRect m_Rect ;
    public short m_iDivIndex ;
	public byte[] m_body;
    public String m_str_url;

    public int m_idata_size;
    public byte[] m_data = null;

    public KHttpData()
    {
        m_data_type = REQ_EMPTY;
        m_Rect = new KRect();
    }
    
	/**
	 * Hashes only what equals compares for the type, so equal requests hash alike.
	 */
	@Override
	public int hashCode() {
		// PCLDATA equality also checks level and division index, but equal requests still share
		// the same rectangle hash.
		if(m_data_type == KHttpData.REQ_PCLDATA || m_data_type == KHttpData.REQ_OVERLAY_TILE)
			return m_Rect.hashCode();
		if(m_data_type == KHttpData.REQ_TILE || m_data_type == KHttpData.REQ_PCLMLT)
			return m_str_url.hashCode();
		return m_data_type;
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof KHttpData)) return false;
		KHttpData data = (KHttpData)o;
		boolean bRet = false;
		
		// Runs once: break leaves bRet false, so a kind mismatch ends the comparison.
		do{
			if(m_data_type != data.m_data_type)
				break;
			if(m_data_type == KHttpData.REQ_PCLDATA){
					if(m_Rect.equals(data.m_Rect) && m_iLevel == data.m_iLevel && m_iDivIndex == data.m_iDivIndex)
						bRet = true;
			}
			else if(m_data_type == KHttpData.REQ_TILE){
				if(m_str_url.equals(data.m_str_url))
					bRet = true;
			}else if(m_data_type == KHttpData.REQ_PCLMLT){
				if(m_str_url.equals(data.m_str_url))
					bRet = true;
			}else if(m_data_type == KHttpData.REQ_OVERLAY_TILE){
				if(m_Rect.equals(data.m_Rect) && m_iLevel == data.m_iLevel)
					bRet = true;
			}
			else{
				// Other kinds have no key fields here, so any two requests of the same kind are
				// equal.
				bRet = true;
			}
		}while(false);
		
		return bRet;
	}
	int getSize()
	{
		// Reports 0 when no response is held, whatever m_idata_size says.
		if(m_data == null) 
			return 0;
		return m_idata_size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Lg.e("mapdev","KHttpData writeToParcel start");
        dest.writeInt(m_data_type);
        dest.writeInt(m_iLevel);     
        dest.writeValue(m_Rect);
        dest.writeString(m_str_url);
        dest.writeInt(m_idata_size);
        dest.writeByteArray(m_data);
        dest.writeInt(m_iDivIndex);
        dest.writeByteArray(m_body);
        Lg.e("mapdev","KHttpData writeToParcel end");		

	}
	private KHttpData(Parcel source)
	{
		Lg.e("mapdev","KHttpData start");
		m_data_type = source.readInt();
		m_iLevel = source.readInt();
		m_Rect = (KRect)source.readValue(KRect.class.getClassLoader()) ;
		m_str_url = source.readString();
		m_idata_size = source.readInt();
		m_data = source.createByteArray();
		// The division index was written as an int and is narrowed back to short here.
		m_iDivIndex = (short) source.readInt();
		m_body = source.createByteArray();
		Lg.e("mapdev","KHttpData end");
	

	}
	public static final Parcelable.Creator<KHttpData> CREATOR = new Parcelable.Creator<KHttpData>(){

		@Override
		public KHttpData createFromParcel(Parcel source) {
			return new KHttpData(source);
		}

		@Override
		public KHttpData[] newArray(int size) {
			return new KHttpData[size];
		}
		
	};

	/**
	 * Drops the payload and key references, so m_Rect and m_str_url are null afterwards.
	 */
	public void release(){
		m_body = null;
		m_data = null;
		m_Rect = null;
		m_str_url = null;
	}
}
