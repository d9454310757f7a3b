// Part of the stand-in for the obnofen native map engine (libobnofen), which is a renderer and is
// not rebuilt here: its offline-map catalog (the city list, the download state of each city,
// province and the nationwide item, and their data files), behind the MapJni catalog natives.
package com.obnofen.internal.mapcore;

import com.obnofen.internal.mapcore.offlinemap.entity.CityInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.MapdataInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.ProvinceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The catalog of one test; used with EngineStandIn.LOCK held. The city list comes from
 * parserMapfile(path, 100) in the stand-ins' own format (shared with the server stand-in):
 * UTF-8, tab-separated, one record per line, '#' lines ignored:
 * <pre>
 * V  version
 * N  name pinyin jianpin 1000 url version filesize                  (the nationwide item)
 * P  name pinyin jianpin adcode url version filesize
 * C  provinceAdcode(0: municipality, HK, Macau) name pinyin jianpin adcode citycode url version filesize centreLon centreLat
 * F  ownerAdcode level code size                                    (data files, in download order)
 * </pre>
 * Getters build fresh entity objects; setters keep state and download sizes.
 */
final class OfflineCatalogStandIn {

    static final int NATION_ADCODE = 1000;
    private static final int STATE_FINISHED = 6;
    private static final int STATE_NEW_VERSION = 7;
    private static final int TYPE_CITY = 1;
    private static final int TYPE_PROVINCE = 2;
    private static final int LIST_TYPE_CITYLIST = 100;
    private static final String SHIPPED_LIST = "/com/obnofen/stubs/catalog.txt";
    private static final String INSTALLED_SUFFIX = ".KWI";

    /** The directory MapJni.init was given; the Java side passes it once per process. */
    private static String configPath;

    static final class Item {
        char kind;
        String name = "";
        String pinyin = "";
        String jianpin = "";
        String url = "";
        int adcode;
        int citycode;
        int provinceAdcode;
        int version;
        long filesize;
        int state;
        long downloadsize;
        boolean hasCentre;
        double centreLon;
        double centreLat;
    }

    static final class DataFile {
        int level;
        int code;
        int size;
        int downloadsize;
        String path = "";
        boolean installed;
    }

    private Item nation;
    private final Map<Integer, Item> provinces = new LinkedHashMap<Integer, Item>();
    private final Map<Integer, Item> cities = new LinkedHashMap<Integer, Item>();
    private final Map<Integer, List<Long>> filesByOwner = new LinkedHashMap<Integer, List<Long>>();
    private final Map<Long, DataFile> files = new LinkedHashMap<Long, DataFile>();
    private int listVersion;
    private String savePath;

    private static long fileKey(int level, int code) {
        return ((long) level << 32) | (code & 0xFFFFFFFFL);
    }

    // ---------------------------------------------------------------------------------------
    // Paths.

    void init(String path) {
        configPath = path;
        loadSeed();
    }

    /**
     * The engine starts with the city list it ships: the server stand-in's catalog, as both share
     * one format.
     */
    void loadSeed() {
        if (listVersion != 0 || !cities.isEmpty()) {
            return;
        }
        try (InputStream in = OfflineCatalogStandIn.class.getResourceAsStream(SHIPPED_LIST)) {
            if (in != null) {
                parseCityList(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .lines().collect(Collectors.<String>toList()));
            }
        } catch (IOException e) {
            // no shipped list: the catalog stays empty
        }
    }

    /** The download directory: beside the config directory, or under Initialize's save path. */
    String savePath() {
        String path = savePath;
        if (path == null) {
            File parent = configPath == null ? null : new File(configPath).getParentFile();
            if (parent == null) {
                parent = new File(System.getProperty("java.io.tmpdir"), "obnofen");
            }
            path = new File(parent, "offline").getAbsolutePath();
        }
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    void setSavePath(String path) {
        savePath = path;
    }

    static String offlineUrl() {
        String url = System.getProperty("obnofen.offline.url", "");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    // ---------------------------------------------------------------------------------------
    // Look-ups.

    private Item cityByName(String name) {
        for (Item c : cities.values()) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    private Item provinceByName(String name) {
        if (nation != null && nation.name.equals(name)) {
            return nation;
        }
        for (Item p : provinces.values()) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    private Item provinceByAdcode(int adcode) {
        if (nation != null && adcode == NATION_ADCODE) {
            return nation;
        }
        return provinces.get(adcode);
    }

    private List<Item> citiesOf(int provinceAdcode) {
        List<Item> out = new ArrayList<Item>();
        for (Item c : cities.values()) {
            if (c.provinceAdcode == provinceAdcode) {
                out.add(c);
            }
        }
        return out;
    }

    List<Item> citiesWithCentre() {
        List<Item> out = new ArrayList<Item>();
        for (Item c : cities.values()) {
            if (c.hasCentre) {
                out.add(c);
            }
        }
        return out;
    }

    boolean hasCityCode(int citycode) {
        for (Item c : cities.values()) {
            if (c.citycode == citycode) {
                return true;
            }
        }
        return false;
    }

    private static int parseCode(String code) {
        try {
            return Integer.parseInt(code.trim());
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Entities (fresh copies).

    private static CityInfo toCity(Item c) {
        return new CityInfo(c.name, c.pinyin, c.jianpin, c.url, c.adcode, c.citycode, c.version, c.state,
                c.downloadsize, c.filesize, TYPE_CITY);
    }

    private ProvinceInfo toProvince(Item p) {
        ArrayList<CityInfo> list = new ArrayList<CityInfo>();
        long filesize = 0;
        long downloadsize = 0;
        for (Item c : p == nation ? new ArrayList<Item>() : citiesOf(p.adcode)) {
            list.add(toCity(c));
            filesize += c.filesize;
            downloadsize += c.downloadsize;
        }
        if (list.isEmpty()) {
            filesize = p.filesize;
            downloadsize = p.downloadsize;
        }
        return new ProvinceInfo(p.name, p.pinyin, p.jianpin, p.url, list, p.adcode, p.version, p.state,
                downloadsize, filesize, TYPE_PROVINCE);
    }

    private ArrayList<MapdataInfo> filesOf(Item item) {
        ArrayList<MapdataInfo> out = new ArrayList<MapdataInfo>();
        for (long key : fileKeysOf(item)) {
            DataFile f = files.get(key);
            out.add(new MapdataInfo(f.level, f.code, f.size, f.downloadsize, f.path));
        }
        return out;
    }

    /** An item's own data files; a province without any has those of its cities. */
    private List<Long> fileKeysOf(Item item) {
        List<Long> keys = new ArrayList<Long>();
        if (item == null) {
            return keys;
        }
        List<Long> own = filesByOwner.get(item.adcode);
        if (own != null) {
            keys.addAll(own);
        } else if (item.kind == 'P') {
            for (Item c : citiesOf(item.adcode)) {
                List<Long> cityKeys = filesByOwner.get(c.adcode);
                if (cityKeys != null) {
                    keys.addAll(cityKeys);
                }
            }
        }
        return keys;
    }

    ArrayList<CityInfo> municipalities() {
        ArrayList<CityInfo> out = new ArrayList<CityInfo>();
        for (Item c : citiesOf(0)) {
            out.add(toCity(c));
        }
        return out;
    }

    ArrayList<ProvinceInfo> provinceList() {
        ArrayList<ProvinceInfo> out = new ArrayList<ProvinceInfo>();
        for (Item p : provinces.values()) {
            out.add(toProvince(p));
        }
        return out;
    }

    ArrayList<CityInfo> cityList() {
        ArrayList<CityInfo> out = new ArrayList<CityInfo>();
        for (Item c : cities.values()) {
            out.add(toCity(c));
        }
        return out;
    }

    /** Never null: without a nationwide item, an empty one with adcode 0. */
    ProvinceInfo nationInfo() {
        if (nation == null) {
            return new ProvinceInfo("", "", "", "", new ArrayList<CityInfo>(), 0, 0, 0, 0, 0, TYPE_PROVINCE);
        }
        return toProvince(nation);
    }

    CityInfo cityInfoByName(String name) {
        Item c = cityByName(name);
        return c == null ? null : toCity(c);
    }

    ProvinceInfo provinceInfoByName(String name) {
        Item p = provinceByName(name);
        return p == null ? null : toProvince(p);
    }

    CityInfo cityByCode(String code) {
        int n = parseCode(code);
        for (Item c : cities.values()) {
            if (c.citycode == n) {
                return toCity(c);
            }
        }
        Item c = cities.get(n);
        return c == null ? null : toCity(c);
    }

    ProvinceInfo provinceByCode(String code) {
        Item p = provinceByAdcode(parseCode(code));
        return p == null ? null : toProvince(p);
    }

    ArrayList<MapdataInfo> filesByName(String name, boolean provinceFirst) {
        Item item = provinceFirst ? provinceByName(name) : cityByName(name);
        if (item == null) {
            item = provinceFirst ? cityByName(name) : provinceByName(name);
        }
        return filesOf(item);
    }

    ArrayList<MapdataInfo> filesByCode(String code) {
        int n = parseCode(code);
        Item item = cities.get(n);
        if (item == null) {
            for (Item c : cities.values()) {
                if (c.citycode == n) {
                    item = c;
                    break;
                }
            }
        }
        if (item == null) {
            item = provinceByAdcode(n);
        }
        return filesOf(item);
    }

    int listVersion() {
        return listVersion;
    }

    // ---------------------------------------------------------------------------------------
    // Updates from the Java side.

    void setCity(CityInfo info) {
        if (info == null) {
            return;
        }
        Item c = cities.get(info.getAdCode());
        if (c != null) {
            c.state = info.getState();
            c.downloadsize = info.getDownloadsize();
        }
    }

    void setProvince(ProvinceInfo info) {
        if (info == null) {
            return;
        }
        Item p = provinceByAdcode(info.getAdCode());
        if (p != null) {
            p.state = info.getState();
            p.downloadsize = info.getDownloadsize();
        }
    }

    void setDataFile(MapdataInfo info) {
        if (info == null) {
            return;
        }
        DataFile f = files.get(fileKey(info.getLevel(), info.getCode()));
        if (f != null) {
            f.size = info.getSize();
            f.downloadsize = info.getDownloadsize();
            f.path = info.getPath() == null ? "" : info.getPath();
            f.installed = false;
        }
    }

    /**
     * The files to delete when an item is removed, as paths without the ".KWI" the Java side
     * adds. Files another finished item still uses are left out. The rest are reset to not
     * downloaded; a partly downloaded raw file is deleted here.
     */
    ArrayList<MapdataInfo> removeFiles(String name) {
        ArrayList<MapdataInfo> out = new ArrayList<MapdataInfo>();
        Item item = cityByName(name);
        if (item == null) {
            item = provinceByName(name);
        }
        if (item == null) {
            return out;
        }
        List<Long> keys = fileKeysOf(item);
        for (long key : keys) {
            if (neededElsewhere(key, item)) {
                continue;
            }
            DataFile f = files.get(key);
            if (f.installed) {
                out.add(new MapdataInfo(f.level, f.code, f.size, f.downloadsize, f.path));
            } else if (!f.path.isEmpty()) {
                new File(savePath(), f.path).delete();
            }
            f.downloadsize = 0;
            f.path = "";
            f.installed = false;
        }
        return out;
    }

    private boolean neededElsewhere(long key, Item removed) {
        List<Item> others = new ArrayList<Item>(cities.values());
        if (nation != null) {
            others.add(nation);
        }
        for (Item other : others) {
            if (other == removed || (other.state != STATE_FINISHED && other.state != STATE_NEW_VERSION)) {
                continue;
            }
            List<Long> keys = filesByOwner.get(other.adcode);
            if (keys != null && keys.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * parserMapfile(path, type): 100 is a city list; 1, 2 and 3 a downloaded data file of that
     * level, which is installed as &lt;stem&gt;.KWI in its directory.
     */
    void parse(String path, int type) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (type == LIST_TYPE_CITYLIST) {
            parseCityList(file);
        } else if (type >= 1 && type <= 3) {
            install(file, type);
        }
    }

    private void install(File file, int level) {
        String name = file.getName();
        DataFile match = null;
        for (DataFile f : files.values()) {
            if (!f.path.isEmpty() && f.path.equals(name)) {
                if (f.level == level || match == null) {
                    match = f;
                }
            }
        }
        if (match == null || !file.isFile()) {
            return;
        }
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        File target = new File(file.getParentFile(), stem + INSTALLED_SUFFIX);
        if (!target.equals(file)) {
            target.delete();
            if (!file.renameTo(target)) {
                return;
            }
        }
        match.path = stem;
        match.installed = true;
    }

    private void parseCityList(File file) {
        try {
            parseCityList(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // an unreadable list changes nothing
        }
    }

    private void parseCityList(List<String> lines) {
        Integer version = null;
        Item newNation = null;
        Map<Integer, Item> newProvinces = new LinkedHashMap<Integer, Item>();
        Map<Integer, Item> newCities = new LinkedHashMap<Integer, Item>();
        Map<Integer, List<Long>> newOwners = new LinkedHashMap<Integer, List<Long>>();
        Map<Long, Integer> sizes = new LinkedHashMap<Long, Integer>();
        for (String line : lines) {
            if (line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            try {
                switch (f[0].trim()) {
                    case "V":
                        version = Integer.parseInt(f[1].trim());
                        break;
                    case "N":
                    case "P": {
                        Item p = new Item();
                        p.kind = f[0].trim().charAt(0);
                        p.name = f[1];
                        p.pinyin = f[2];
                        p.jianpin = f[3];
                        p.adcode = Integer.parseInt(f[4].trim());
                        p.url = f[5];
                        p.version = Integer.parseInt(f[6].trim());
                        p.filesize = Long.parseLong(f[7].trim());
                        if (p.kind == 'N') {
                            newNation = p;
                        } else {
                            newProvinces.put(p.adcode, p);
                        }
                        break;
                    }
                    case "C": {
                        Item c = new Item();
                        c.kind = 'C';
                        c.provinceAdcode = Integer.parseInt(f[1].trim());
                        c.name = f[2];
                        c.pinyin = f[3];
                        c.jianpin = f[4];
                        c.adcode = Integer.parseInt(f[5].trim());
                        c.citycode = Integer.parseInt(f[6].trim());
                        c.url = f[7];
                        c.version = Integer.parseInt(f[8].trim());
                        c.filesize = Long.parseLong(f[9].trim());
                        if (f.length > 11) {
                            c.centreLon = Double.parseDouble(f[10].trim());
                            c.centreLat = Double.parseDouble(f[11].trim());
                            c.hasCentre = true;
                        }
                        newCities.put(c.adcode, c);
                        break;
                    }
                    case "F": {
                        int ownerAdcode = Integer.parseInt(f[1].trim());
                        long key = fileKey(Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()));
                        List<Long> keys = newOwners.get(ownerAdcode);
                        if (keys == null) {
                            keys = new ArrayList<Long>();
                            newOwners.put(ownerAdcode, keys);
                        }
                        if (!keys.contains(key)) {
                            keys.add(key);
                        }
                        sizes.put(key, Integer.parseInt(f[4].trim()));
                        break;
                    }
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                // A malformed record is skipped.
            }
        }
        if (version == null && newNation == null && newProvinces.isEmpty() && newCities.isEmpty()) {
            return;
        }

        // Merge by adcode: new metadata, kept state and download size; a finished item whose
        // version changed has a new version (7).
        if (newNation != null) {
            keepState(nation, newNation);
        }
        for (Item p : newProvinces.values()) {
            keepState(provinces.get(p.adcode), p);
        }
        for (Item c : newCities.values()) {
            keepState(cities.get(c.adcode), c);
        }
        nation = newNation;
        provinces.clear();
        provinces.putAll(newProvinces);
        cities.clear();
        cities.putAll(newCities);

        Map<Long, DataFile> newFiles = new LinkedHashMap<Long, DataFile>();
        for (Map.Entry<Long, Integer> e : sizes.entrySet()) {
            DataFile f = files.get(e.getKey());
            if (f == null) {
                f = new DataFile();
                f.level = (int) (e.getKey() >> 32);
                f.code = (int) (long) e.getKey();
            }
            f.size = e.getValue();
            newFiles.put(e.getKey(), f);
        }
        files.clear();
        files.putAll(newFiles);
        filesByOwner.clear();
        filesByOwner.putAll(newOwners);
        if (version != null) {
            listVersion = version;
        }
    }

    private static void keepState(Item old, Item fresh) {
        if (old == null) {
            return;
        }
        fresh.state = old.state;
        fresh.downloadsize = old.downloadsize;
        if (old.version != fresh.version && old.state == STATE_FINISHED) {
            fresh.state = STATE_NEW_VERSION;
        }
    }
}
