/*
 * Keeps an in-memory tree of offline map provinces and their cities, loaded from the native layer
 * through MapJni, and passes download, remove and update events on to an
 * OfflineMapDownloadListener. The constructor builds a status listener, hands it to the
 * DownloadInstance singleton, then fills the province tree. Events from DownloadInstance are
 * posted as messages to OmmHandler, which patches the matching city or province and then calls the
 * app listener on the handler's thread. A province's state is recomputed from its cities' states
 * and saved back through MapJni. The tree is held in a static field, so every manager instance
 * reads and changes the same lists.
 */
package com.obnofen.api.maps.offlinemap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.obnofen.api.maps.MapException;
import com.obnofen.internal.mapcore.MapJni;
import com.obnofen.internal.mapcore.offlinemap.CommonDefine;
import com.obnofen.internal.mapcore.offlinemap.DownloadInstance;
import com.obnofen.internal.mapcore.offlinemap.WebServiceUtil;
import com.obnofen.internal.mapcore.offlinemap.entity.CityInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.ObjectInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.ProvinceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * ​如果要使用离线地图功能，需要实例化该类，并注册下载状态更新的监听器。 调用开始开始下载、暂停下载、删除，注意删除时该数据没有下载时会返回错误信息。
 * </p>
 *
 */
public class OfflineMapManager {
    private static final String TAG = OfflineMapManager.class.getName();
    /**
     * Static, so the first instance builds it and every later instance shares it;
     * updateInfoByAdCode and updateProvinceList change its objects in place rather than replacing
     * them.
     */
    private static List<OfflineMapProvince> mProvinces;
    private OfflineMapDownloadListener mListener;
    private Context mContext;
    private OmmHandler mHandler;
    private DownloadInstance dInstance;
    /**
     * Message codes that OmmHandler switches on; they only need to differ from each other.
     */
    private static final int ON_DOWNLOAD = 11;
    private static final int ON_REMOVE = 12;
    private static final int ON_UPDATE = 13;

    /**
     * Wall-clock time of the last DOWNLOADING progress message posted. It is shared by all items,
     * so progress events from two different items less than a second apart collapse to one
     * message.
     */
    private long downTime = 0;// 以秒为单位更新UI;

    /**
     * The order matters: init must create mDownloadStatusChangedListener before it is passed to
     * DownloadInstance.getInstance, and getProvinceList runs last so the tree is filled before any
     * public query.
     */
    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.init(context, listener);
        this.dInstance = DownloadInstance.getInstance(context.getApplicationContext(), mDownloadStatusChangedListener);
        // Handler() binds to the Looper of the thread running this constructor, so listener
        // callbacks and tree patches from events happen on that thread.
        mHandler = new OmmHandler();
        getProvinceList();
    }

    /**
     * Field initializers run before the constructor body, so init overwrites this null.
     */
    DownloadInstance.OnDownloadStatusChangedListener mDownloadStatusChangedListener = null;

    /**
     * Each field is set only if it is still unset; in a new instance both are null, so both always
     * come from the arguments.
     */
    private void init(Context context, OfflineMapDownloadListener listener) {
        if (null == mListener) {
            mListener = listener;
        }

        if (null == mContext) {
            this.mContext = context.getApplicationContext();
        }

        this.mDownloadStatusChangedListener = new DownloadInstance.OnDownloadStatusChangedListener() {

            @Override
            public void onError(MapException exception) {
            }

            @Override
            public void onDownload(ObjectInfo info) {
                // Each event is copied into a Message bundle under the key "info", so the tree
                // patch and the listener call run on the handler's thread rather than the
                // caller's.
                android.os.Message msg = android.os.Message.obtain();
                msg.what = ON_DOWNLOAD;
                msg.getData().putParcelable("info", info);
                if (info.getState() == OfflineMapStatus.DOWNLOADING) {// 只对下载时更新UI设置时间间隔
                    // Progress updates that arrive less than 1000 ms after the last posted one are
                    // dropped. For example, events at 0, 400 and 1100 ms post only the first and
                    // the last. Other states such as PAUSE or FINISHED are always sent.
                    if (System.currentTimeMillis() - downTime >= 1000) {
                        mHandler.sendMessage(msg);
                        downTime = System.currentTimeMillis();
                    }
                } else {
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onRemove(ObjectInfo info) {
                android.os.Message msg = android.os.Message.obtain();
                msg.what = ON_REMOVE;
                msg.getData().putParcelable("info", info);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onUpdate(ObjectInfo info) {
                android.os.Message msg = android.os.Message.obtain();
                msg.what = ON_UPDATE;
                msg.getData().putParcelable("info", info);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onVersionUpdate() {
                // Runs directly on the calling thread, not through mHandler, and merges fresh
                // native data into the existing tree.
                updateProvinceList();
            }
        };
    }

    /**
     * called when renew
     *
     * @param info ObjectInfo
     */
    private void updateInfoByAdCode(ObjectInfo info) {
        // Matches by adcode. A ProvinceInfo whose code matches a province updates that province's
        // state and proportion, then returns, except for the all-data entry, which falls through
        // so its cities are matched too. Any other info is matched against each province's cities.
        // A hit updates the city and re-derives the province state, and the outer loop goes on, so
        // the same adcode under several provinces is updated in each.
        for (int i = 0; i < mProvinces.size(); i++) {
            OfflineMapProvince province = mProvinces.get(i);

            if (info instanceof ProvinceInfo && province.mCode == info.getAdCode()) {// 省 至于其它直辖市之类的直接在下面处理
                province.mState = info.getState();
                province.mComplete = WebServiceUtil.getProportion(info.getDownloadsize(), info.getFilesize());
                if (province.mCode != CommonDefine.ALLDATA_CODE) {// 非全国数据时返回
                    return;
                }
            }

            List<OfflineMapCity> citys = mProvinces.get(i).getCityList();
            for (int j = 0; j < citys.size(); j++) {
                if (citys.get(j).mAdcode == info.getAdCode()) {
                    citys.get(j).mState = info.getState();
                    citys.get(j).mComplete = WebServiceUtil.getProportion(info.getDownloadsize(), info.getFilesize());

                    // Called after the city's own state is set, so the counts taken in
                    // updateProvinceStatus include this city.
                    updateProvinceStatus(info, mProvinces.get(i));
                    break;
                }
            }
        }

    }

    /**
     * Derives a province's state from the state one of its cities just reported, ranking
     * DOWNLOADING over PAUSE over WAITING over NONE over FINISHED. A DOWNLOADING city forces the
     * province to DOWNLOADING. For the other states, the counts are read only when the province is
     * not already in that state, and only a higher rank can override the reported one. Example: a
     * city reports PAUSE while the province is WAITING, with counts of 1 PAUSE, 2 FINISHED and 0
     * DOWNLOADING, so the province becomes PAUSE.
     */
    private void updateProvinceStatus(ObjectInfo info, OfflineMapProvince province) {
        HashMap<Integer, Integer> mapResult = new HashMap<Integer, Integer>();
        switch (info.getState()) {
            case OfflineMapStatus.FINISHED:
                if (province.getState() != OfflineMapStatus.FINISHED) {
                    checkCityList(province, mapResult);

                    if (mapResult != null) {
                        if (mapResult.get(OfflineMapStatus.DOWNLOADING) > 0) {
                            province.mState = OfflineMapStatus.DOWNLOADING; // state 到download
                        } else if (mapResult.get(OfflineMapStatus.PAUSE) > 0) {
                            province.mState = OfflineMapStatus.PAUSE; // pause
                        } else if (mapResult.get(OfflineMapStatus.WAITING) > 0) {
                            province.mState = OfflineMapStatus.WAITING; // wait
                        } else if (mapResult.get(OfflineMapStatus.NONE) > 0) {
                            province.mState = OfflineMapStatus.NONE; // none
                        } else {
                            province.mState = OfflineMapStatus.FINISHED;
                        }
                    }
                }
                break;

            case OfflineMapStatus.DOWNLOADING:
                province.mState = OfflineMapStatus.DOWNLOADING;
                break;

            case OfflineMapStatus.PAUSE:
                if (province.getState() != OfflineMapStatus.PAUSE) {
                    checkCityList(province, mapResult);
                    if (mapResult != null) {
                        if (mapResult.get(OfflineMapStatus.DOWNLOADING) > 0) {
                            province.mState = OfflineMapStatus.DOWNLOADING; // state 到download
                        } else {
                            province.mState = OfflineMapStatus.PAUSE; // pause
                        }
                    }
                }
                break;

            case OfflineMapStatus.WAITING:
                if (province.getState() != OfflineMapStatus.WAITING) {
                    checkCityList(province, mapResult);
                    if (mapResult != null) {
                        if (mapResult.get(OfflineMapStatus.DOWNLOADING) > 0) {
                            province.mState = OfflineMapStatus.DOWNLOADING; // state 到download
                        } else if (mapResult.get(OfflineMapStatus.PAUSE) > 0) {
                            province.mState = OfflineMapStatus.PAUSE; // pause
                        } else {
                            province.mState = OfflineMapStatus.WAITING; // wait
                        }
                    }
                }
                break;

            case OfflineMapStatus.NONE:
                if (province.getState() != OfflineMapStatus.NONE) {
                    checkCityList(province, mapResult);

                    if (mapResult != null) {
                        if (mapResult.get(OfflineMapStatus.DOWNLOADING) > 0) {
                            province.mState = OfflineMapStatus.DOWNLOADING; // state 到download
                        } else if (mapResult.get(OfflineMapStatus.PAUSE) > 0) {
                            province.mState = OfflineMapStatus.PAUSE; // pause
                        } else if (mapResult.get(OfflineMapStatus.WAITING) > 0) {
                            province.mState = OfflineMapStatus.WAITING; // wait
                        } else {
                            province.mState = OfflineMapStatus.NONE; // none
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The result is saved on the ObjectInfo looked up by province name, so that name must be
        // one DownloadInstance knows.
        ObjectInfo provinceInfo = dInstance.getInfoByName(province.mName);
        provinceInfo.setState(province.mState);
        MapJni.saveInfo(provinceInfo);
    }

    /**
     * All five keys FINISHED, DOWNLOADING, PAUSE, WAITING and NONE are always written, even when
     * zero, so callers can unbox get() results without a null check.
     */
    private void checkCityList(OfflineMapProvince province, HashMap<Integer, Integer> result) {
        if (result == null) {
            return;
        }
        // States outside the five listed, such as UNZIPING or NEW_VERSION, fall to default and are
        // not counted.
        int finish = 0, downloading = 0, pause = 0, waiting = 0, none = 0;
        List<OfflineMapCity> citys = province.getCityList();
        for (int i = 0; i < citys.size(); i++) {
            switch (citys.get(i).getState()) {
                case OfflineMapStatus.NONE:
                    none++;
                    break;

                case OfflineMapStatus.DOWNLOADING:
                    downloading++;
                    break;

                case OfflineMapStatus.PAUSE:
                    pause++;
                    break;

                case OfflineMapStatus.WAITING:
                    waiting++;
                    break;

                case OfflineMapStatus.FINISHED:
                    finish++;
                    break;

                default:
                    break;
            }
        }
        result.put(OfflineMapStatus.FINISHED, finish);
        result.put(OfflineMapStatus.DOWNLOADING, downloading);
        result.put(OfflineMapStatus.PAUSE, pause);
        result.put(OfflineMapStatus.WAITING, waiting);
        result.put(OfflineMapStatus.NONE, none);
    }

    /**
     * <p>
     * 通过城市名字获取OfflineMapCity， 可以参考getCityList(),一个城市可能会有重复名字，则返回第一个，否则返回null
     * </p>
     *
     * @param cityName 城市名字
     * @return
     */
    public OfflineMapCity getCity(String cityName) {
        // Returns null rather than an empty result when the tree is empty. Matching uses exact,
        // case-sensitive String.equals, and provinces are scanned in list order.
        if (mProvinces == null || mProvinces.isEmpty()) {
            return null;
        }
        for (int i = 0; i < mProvinces.size(); i++) {
            List<OfflineMapCity> tempList = mProvinces.get(i).getCityList();
            for (int j = 0; j < tempList.size(); j++) {
                if (tempList.get(j).getName().equals(cityName)) {
                    return tempList.get(j);
                }
            }
        }
        return null;
    }

    /**
     * <p>
     * 通过省份名字获取OfflineMapProvince， 可以参考getProvinceList(),一个省份可能会有重复名字，则返回第一个，否则返回null
     * </p>
     *
     * @param provinceName 省份名字
     * @return
     */
    public OfflineMapProvince getProvince(String provinceName) {
        if (mProvinces == null || mProvinces.isEmpty()) {
            return null;
        }
        // The list also holds the all-data entry and the single-city entries, so their names are
        // found here as well.
        for (int i = 0; i < mProvinces.size(); i++) {
            if (mProvinces.get(i).getName().equals(provinceName)) {
                return mProvinces.get(i);
            }
        }
        return null;
    }

    /**
     * 开始下载
     *
     * @param name
     */
    public void download(String name) {
        // Only starts the download; progress reaches the listener later through the ON_DOWNLOAD
        // message path.
        dInstance.downloadByName(name);
    }

    /**
     * <p>
     * 获取所有下载中城市
     * </p>
     *
     * @return 下载中的城市列表
     */
    public List<OfflineMapCity> getDownloadingCityList() {
        // Returns null, not an empty list, when the tree is empty, so callers must check.
        if (mProvinces == null || mProvinces.isEmpty()) {
            return null;
        }

        List<OfflineMapCity> retList = new ArrayList<OfflineMapCity>();
        for (int i = 0; i < mProvinces.size(); i++) {
            List<OfflineMapCity> tempList = mProvinces.get(i).getCityList();
            for (int j = 0; j < tempList.size(); j++) {
                // An item counts as in progress in any of five states: DOWNLOADING, WAITING,
                // UNZIPING, PAUSE or NEW_VERSION. DOWNLOADED is not among them.
                if (tempList.get(j).getState() == OfflineMapStatus.DOWNLOADING
                        || tempList.get(j).getState() == OfflineMapStatus.WAITING
                        || tempList.get(j).getState() == OfflineMapStatus.UNZIPING
                        || tempList.get(j).getState() == OfflineMapStatus.PAUSE
                        || tempList.get(j).getState() == OfflineMapStatus.NEW_VERSION) {
                    retList.add(tempList.get(j));
                }
            }
        }

        return retList;
    }

    /**
     * <p>
     * 获取所有下载中省份
     * </p>
     *
     * @return 下载中的省份列表
     */
    public List<OfflineMapProvince> getDownloadingProvinceList() {
        if (mProvinces == null || mProvinces.isEmpty()) {
            return null;
        }

        List<OfflineMapProvince> retList = new ArrayList<OfflineMapProvince>();
        for (int i = 0; i < mProvinces.size(); i++) {
            // Uses the province's own stored state, so a province appears only when the native
            // data or updateProvinceStatus has set it to one of these states.
            if (mProvinces.get(i).getState() == OfflineMapStatus.DOWNLOADING
                    || mProvinces.get(i).getState() == OfflineMapStatus.WAITING
                    || mProvinces.get(i).getState() == OfflineMapStatus.UNZIPING
                    || mProvinces.get(i).getState() == OfflineMapStatus.PAUSE
                    || mProvinces.get(i).getState() == OfflineMapStatus.NEW_VERSION) {
                retList.add(mProvinces.get(i));
            }
        }

        return retList;
    }

    /**
     * <p>
     * 获取所有下载完成城市
     * </p>
     *
     * @return 下载完成的城市列表
     */
    public List<OfflineMapCity> getDownloadedCityList() {
        if (mProvinces == null || mProvinces.isEmpty()) {
            return null;
        }

        List<OfflineMapCity> retList = new ArrayList<OfflineMapCity>();
        for (int i = 0; i < mProvinces.size(); i++) {
            List<OfflineMapCity> tempList = mProvinces.get(i).getCityList();
            for (int j = 0; j < tempList.size(); j++) {
                // Only FINISHED counts; DOWNLOADED and UNZIPING cities are left out.
                if (tempList.get(j).getState() == OfflineMapStatus.FINISHED) {
                    retList.add(tempList.get(j));
                }
            }
        }

        return retList;
    }

    /**
     * <p>
     * 获取所有下载完成省份
     * </p>
     *
     * @return 下载完成的省份列表
     */
    public List<OfflineMapProvince> getDownloadedProvinceList() {
        if (mProvinces == null || mProvinces.isEmpty()) {
            return null;
        }

        List<OfflineMapProvince> retList = new ArrayList<OfflineMapProvince>();
        for (int i = 0; i < mProvinces.size(); i++) {
            if (mProvinces.get(i).getState() == OfflineMapStatus.FINISHED) {
                retList.add(mProvinces.get(i));
            }
        }

        return retList;
    }

    /**
     * <p>
     * 获取所有城市
     * </p>
     *
     * @return 所有城市
     */
    public List<OfflineMapCity> getCityList() {
        if (mProvinces == null || mProvinces.isEmpty()) {
            return null;
        }
        // Builds a new flat list on each call, but the city objects in it are the live ones from
        // the tree and keep changing as events arrive.
        List<OfflineMapCity> retList = new ArrayList<OfflineMapCity>();
        for (int i = 0; i < mProvinces.size(); i++) {
            List<OfflineMapCity> tempList = mProvinces.get(i).getCityList();
            for (int j = 0; j < tempList.size(); j++) {
                retList.add(tempList.get(j));
            }
        }

        return retList;
    }

    /**
     * <p>
     * 获取所有省份
     * </p>
     *
     * @return 所有省份
     */
    public List<OfflineMapProvince> getProvinceList() {
        // Returns the live static list itself, not a copy; the native load runs only while the
        // cache is null or empty.
        if (mProvinces != null && !mProvinces.isEmpty()) {
            return mProvinces;
        }

        // Loading also passes to pause every item found DOWNLOADING or WAITING; see
        // getProvinceListFromJni.
        List<OfflineMapProvince> lstProvinces = getProvinceListFromJni();
        mProvinces = new ArrayList<OfflineMapProvince>();
        mProvinces.addAll(lstProvinces);
        return mProvinces;
    }

    /**
     * Merges a fresh native snapshot into the existing objects in place, matching provinces by
     * mCode and cities by mAdcode, so references already handed to callers stay current. Entries
     * missing from the new snapshot keep their old values, and new entries are not added.
     * mProvinces must already be set, which the constructor does.
     */
    protected void updateProvinceList() {
        List<OfflineMapProvince> newProvinceList = getProvinceListFromJni();
        for (int i = 0; i < mProvinces.size(); i++) {
            OfflineMapProvince province = mProvinces.get(i);
            for (int j = 0; j < newProvinceList.size(); j++) {
                OfflineMapProvince newProvince = newProvinceList.get(j);
                if (province.mCode == newProvince.mCode) {
                    province.mState = newProvince.mState;
                    province.mVersion = newProvince.mVersion;
                    province.mComplete = newProvince.mComplete;
                    province.mSize = newProvince.mSize;
                    List<OfflineMapCity> citylist = province.getCityList();
                    List<OfflineMapCity> newCitylist = newProvince.getCityList();
                    for (int k = 0; k < citylist.size(); k++) {
                        OfflineMapCity city = citylist.get(k);
                        for (int l = 0; l < newCitylist.size(); l++) {
                            OfflineMapCity newCity = newCitylist.get(l);
                            if (city.mAdcode == newCity.mAdcode) {
                                city.mState = newCity.mState;
                                city.mComplete = newCity.mComplete;
                                city.mVersion = newCity.mVersion;
                                city.mFilesize = newCity.mFilesize;
                                city.mUri = newCity.mUri;
                                break;
                            }

                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * Builds the province list under DownloadInstance.OfflineDataLock in this order: the all-data
     * entry (kept only if its adcode equals ALLDATA_CODE), each municipality wrapped as a one-city
     * province, each real province, then the cities split off in the first loop, wrapped the same
     * way. Each collected DOWNLOADING or WAITING item is passed to pause before the method
     * returns.
     */
    List<OfflineMapProvince> getProvinceListFromJni() {
        List<OfflineMapProvince> lstProvinces = new ArrayList<OfflineMapProvince>();
        ArrayList<ObjectInfo> pauseInfos = new ArrayList<ObjectInfo>();
        synchronized (DownloadInstance.OfflineDataLock) {
            // 获取全国数据信息和直辖市数据，然后加入到省份列表。
            ProvinceInfo alldata = MapJni.getNationdatainfo("ALLDATA");
            ArrayList<CityInfo> municipas = MapJni.GetAllMunicipality();
            ArrayList<CityInfo> xgamCitys = new ArrayList<CityInfo>();
            // 将香港和澳门排除在直辖市外
            for (int i = 0; i < municipas.size(); i++) {
                if (municipas.get(i).getName().contains("香港") || municipas.get(i).getName().contains("澳门")) {
                    xgamCitys.add(municipas.get(i));
                    municipas.remove(i);
                    i--;// 这样i会重新回到被remove的位置，而不会跳过municipas[i+1]
                }
            }

            ArrayList<ProvinceInfo> provinces = MapJni.getProvincelist();
            OfflineMapProvince allDataProvince = this.infoToProvince(alldata);

            // 将全国数据添加至省份列表
            if (alldata.getAdCode() == CommonDefine.ALLDATA_CODE) {
                if ((alldata.getState() == OfflineMapStatus.DOWNLOADING)
                        || (alldata.getState() == OfflineMapStatus.WAITING)) {
                    pauseInfos.add(alldata);
                }
                lstProvinces.add(allDataProvince);
            }

            // 将直辖市加入到列表
            for (int i = 0; i < municipas.size(); i++) {
                if ((municipas.get(i).getState() == OfflineMapStatus.DOWNLOADING)
                        || (municipas.get(i).getState() == OfflineMapStatus.WAITING)) {
                    pauseInfos.add(municipas.get(i));
                }
                lstProvinces.add(this.infoToProvince(this.cityInfoAddProvince(municipas.get(i))));
            }

            // 将省加入到列表
            for (int i = 0; i < provinces.size(); i++) {
                if ((provinces.get(i).getState() == OfflineMapStatus.DOWNLOADING)
                        || (provinces.get(i).getState() == OfflineMapStatus.WAITING)) {
                    // For a real province, only its DOWNLOADING or WAITING cities are collected,
                    // and only when the province itself is in one of those states; the province
                    // entry is not paused by its own name.
                    ArrayList<CityInfo> citys = provinces.get(i).getCitylist();
                    for (int j = 0; j < citys.size(); j++) {
                        CityInfo cityInfo = citys.get(j);
                        if ((cityInfo.getState() == OfflineMapStatus.DOWNLOADING)
                                || (cityInfo.getState() == OfflineMapStatus.WAITING)) {
                            pauseInfos.add(cityInfo);
                        }
                    }
                }

                lstProvinces.add(this.infoToProvince(provinces.get(i)));
            }

            // 将香港和澳门加入到列表
            for (int i = 0; i < xgamCitys.size(); i++) {
                if ((xgamCitys.get(i).getState() == OfflineMapStatus.DOWNLOADING)
                        || (xgamCitys.get(i).getState() == OfflineMapStatus.WAITING)) {
                    pauseInfos.add(xgamCitys.get(i));
                }
                lstProvinces.add(this.infoToProvince(this.cityInfoAddProvince(xgamCitys.get(i))));
            }

            // pause is called while OfflineDataLock is still held.
            for (int i = 0; i < pauseInfos.size(); i++) {
                this.pause(pauseInfos.get(i).getName());
            }

            return lstProvinces;
        }

    }

    /**
     * Copies a native CityInfo into the public city type. mComplete comes from download and file
     * sizes through WebServiceUtil.getProportion, the same way the event path computes it.
     */
    OfflineMapCity infoToCity(CityInfo cityInfo) {
        OfflineMapCity retCity = new OfflineMapCity();
        retCity.mAdcode = cityInfo.getAdCode();
        retCity.mCode = cityInfo.getmCityCode();
        retCity.mComplete = WebServiceUtil.getProportion(cityInfo.getDownloadsize(), cityInfo.getFilesize());
        retCity.mFilesize = cityInfo.getFilesize();
        retCity.mJianpin = cityInfo.getJianpin();
        retCity.mName = cityInfo.getName();
        retCity.mPinyin = cityInfo.getPinyin();
        retCity.mState = cityInfo.getState();
        retCity.mUri = cityInfo.getUrl();
        retCity.mVersion = cityInfo.getVersion();

        return retCity;
    }

    /**
     * Wraps a single city as a ProvinceInfo holding only that city, reusing its names, url,
     * version, state, sizes and type, so municipalities and the split-off cities can sit in the
     * province list.
     */
    ProvinceInfo cityInfoAddProvince(CityInfo cityInfo) {
        ArrayList<CityInfo> citys = new ArrayList<CityInfo>();
        citys.add(cityInfo);
        return new ProvinceInfo(cityInfo.getName(), cityInfo.getPinyin(), cityInfo.getJianpin(),
                cityInfo.getUrl(), citys, Integer.valueOf(cityInfo.getmCityCode()), cityInfo.getVersion(),
                cityInfo.getState(), cityInfo.getDownloadsize(), cityInfo.getFilesize(), cityInfo.getType());
    }

    /**
     * Copies a ProvinceInfo and converts each of its cities with infoToCity; mSize takes the
     * province's file size.
     */
    OfflineMapProvince infoToProvince(ProvinceInfo provinceInfo) {
        OfflineMapProvince retProvince = new OfflineMapProvince();
        retProvince.mCode = provinceInfo.getAdCode();
        retProvince.mComplete = WebServiceUtil.getProportion(provinceInfo.getDownloadsize(),
                provinceInfo.getFilesize());
        retProvince.mJianpin = provinceInfo.getJianpin();
        retProvince.mName = provinceInfo.getName();
        retProvince.mPinyin = provinceInfo.getPinyin();
        retProvince.mSize = provinceInfo.getFilesize();
        retProvince.mState = provinceInfo.getState();
        retProvince.mUrl = provinceInfo.getUrl();
        retProvince.mVersion = provinceInfo.getVersion();
        ArrayList<OfflineMapCity> citys = new ArrayList<OfflineMapCity>();
        ArrayList<CityInfo> tempCitys = provinceInfo.getCitylist();
        for (int i = 0; i < provinceInfo.getCitylist().size(); i++) {
            citys.add(this.infoToCity(tempCitys.get(i)));
        }
        retProvince.mCitylist = citys;
        return retProvince;
    }

    /**
     * <p>
     * 暂停下载
     * </p>
     *
     * @param name 需要暂停的数据名字
     */
    public void pause(String name) {
        dInstance.pause(name);
    }

    /**
     * <p>
     * 删除制定城市数据 回调接口 OfflineMapDownloadListener.onRemove
     * </p>
     *
     * @param name 需要删除的数据名字
     */
    public void remove(String name) {
        // Only the duration of dInstance.remove is logged. The outcome reaches the listener
        // through the ON_REMOVE message; a city with no local data, which dInstance leaves
        // alone, is reported here as a failure.
        long startTime = System.currentTimeMillis();

        ObjectInfo info = dInstance.getInfoByName(name);
        if (mListener != null && info.getState() == OfflineMapStatus.NONE
                && (info instanceof CityInfo || info.getAdCode() == CommonDefine.ALLDATA_CODE)) {
            mListener.onRemove(false, name, "本地无数据无法执行删除");
        }
        dInstance.remove(name);

        long endTime = System.currentTimeMillis();
        Log.i(TAG, " timeMillis:" + (endTime - startTime));
    }

    /**
     * <p>
     * 检查最新版本
     * </p>
     *
     * @param name 需要校验的数据名字
     * <p>
     * 回调接口 OfflineMapDownloadListener.onCheckUpdate 验证有无新版本情况
     */
    public void update(String name) {
        // The result arrives as ON_UPDATE, which is reported through onCheckUpdate and does not
        // change the tree.
        dInstance.update(name);
    }

    public void destroy() {
        // Only the shared DownloadInstance is torn down; the static province tree stays, so a
        // later instance reuses it.
        dInstance.onDestroy();
    }

    /**
     * <p>
     * 离线地图下载的监听器
     * </p>
     */
    public interface OfflineMapDownloadListener {
        ////////////////////回调接口////////////////////////
        /**
         * <p>
         * 下载回调
         * </p>
         *
         * @param status   下载状态，参见 OfflineMapStatus
         * @param complete 百分比
         * @param name     数据名字
         */
        public void onDownload(int status, int complete, String name);

        /**
         * <p>
         * 检查更新回调
         * </p>
         *
         * @param hasNew true 有更新 false 无更新
         * @param name   数据名字
         */
        public void onCheckUpdate(boolean hasNew, String name);

        /**
         * <p>
         * 删除回调
         * </p>
         *
         * @param success  是否删除成功
         * @param name     数据名字
         * @param describe 描述
         */
        public void onRemove(boolean success, String name, String describe);
    }

    /**
     * ON_DOWNLOAD and ON_REMOVE patch the tree before notifying, so a listener that reads
     * getCityList inside its callback sees the new state; ON_UPDATE only notifies.
     */
    class OmmHandler extends Handler {

        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // Reads back the Parcelable that the status listener stored under "info".
                ObjectInfo info = (ObjectInfo) bundle.get("info");
                switch (msg.what) {
                    case ON_DOWNLOAD:
                        updateInfoByAdCode(info);
                        onDownload(info);

                        break;
                    case ON_REMOVE:
                        updateInfoByAdCode(info);
                        onRemove(info);
                        break;
                    case ON_UPDATE:
                        onUpdate(info);
                        break;
                    default:
                        break;
                }

            }
        }

        private void onUpdate(ObjectInfo info) {
            if (mListener == null) {
                return;
            }

            int status = info.getState();
            String name = info.getName();

            if (status == OfflineMapStatus.NEW_VERSION) { //有更新
                mListener.onCheckUpdate(true, name);
            } else {
                mListener.onCheckUpdate(false, name);
            }
        }


        private void onDownload(ObjectInfo info) {
            if (mListener == null) {
                return;
            }

            int status = info.getState();
            // Computed the same way as the tree's mComplete, so the listener and getCompleteCode
            // report matching values.
            int completeCode = WebServiceUtil.getProportion(info.getDownloadsize(), info.getFilesize());
            String name = info.getName();//得到名字

            mListener.onDownload(status, completeCode, name);
        }

        private void onRemove(ObjectInfo info) {
            if (mListener == null) {
                return;
            }

            // A removal counts as successful only when the reported state has gone back to NONE.
            boolean isRemove = false;
            if (info.getState() == OfflineMapStatus.NONE) {
                isRemove = true;
            }

            if (isRemove) {
                mListener.onRemove(isRemove, info.getName(), "删除成功");
            } else {
                mListener.onRemove(isRemove, info.getName(), "本地无数据无法执行删除");
            }
        }

    }

}
