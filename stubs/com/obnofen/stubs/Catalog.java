// Stand-in for the map SDK's outside servers (here: the offline service's city catalog), which can't be had here.
// It reads and writes the plain city-list format shared with the engine stand-in (see catalog.txt beside it).
package com.obnofen.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 离线城市目录：全国、省、城市（含直辖市，省代码0）和各自的数据文件。
 * 不可变；publish 得到一个新版本的副本。记录保持文件中的顺序。
 */
public final class Catalog {

	/** 全国的 adcode，也是全国数据文件的 code */
	public static final int NATION = 1000;

	/** N, P or C record */
	public static final class Item {
		public final char kind;
		/** C only: the province's adcode, 0 for a municipality, Hong Kong or Macau */
		public final int province;
		public final String name;
		public final String pinyin;
		public final String jianpin;
		public final int adcode;
		/** C only */
		public final int citycode;
		public final int version;
		public final int filesize;
		/** C only */
		public final double lon;
		public final double lat;

		Item(char kind, int province, String name, String pinyin, String jianpin, int adcode, int citycode,
				int version, int filesize, double lon, double lat) {
			this.kind = kind;
			this.province = province;
			this.name = name;
			this.pinyin = pinyin;
			this.jianpin = jianpin;
			this.adcode = adcode;
			this.citycode = citycode;
			this.version = version;
			this.filesize = filesize;
			this.lon = lon;
			this.lat = lat;
		}

		Item withVersion(int v) {
			return new Item(kind, province, name, pinyin, jianpin, adcode, citycode, v, filesize, lon, lat);
		}
	}

	/** F record: one data file of a city or of the nation */
	public static final class DataFile {
		public final int owner;
		public final int level;
		public final int code;
		public final int size;

		DataFile(int owner, int level, int code, int size) {
			this.owner = owner;
			this.level = level;
			this.code = code;
			this.size = size;
		}

		/** 文件名（唯一、无扩展名），例如 d110000_2_131 */
		public String name() {
			return "d" + owner + "_" + level + "_" + code;
		}
	}

	public final int version;
	/** Item and DataFile records in file order */
	private final List<Object> records;

	private Catalog(int version, List<Object> records) {
		this.version = version;
		this.records = Collections.unmodifiableList(records);
	}

	public static Catalog read(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		List<Object> records = new ArrayList<Object>();
		int version = -1;
		String line;
		int no = 0;
		while ((line = r.readLine()) != null) {
			no++;
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t", -1);
			try {
				switch (f[0]) {
				case "V":
					version = Integer.parseInt(f[1]);
					break;
				case "N":
				case "P":
					records.add(new Item(f[0].charAt(0), 0, f[1], f[2], f[3], Integer.parseInt(f[4]), 0,
							Integer.parseInt(f[6]), Integer.parseInt(f[7]), 0, 0));
					break;
				case "C":
					records.add(new Item('C', Integer.parseInt(f[1]), f[2], f[3], f[4], Integer.parseInt(f[5]),
							Integer.parseInt(f[6]), Integer.parseInt(f[8]), Integer.parseInt(f[9]),
							Double.parseDouble(f[10]), Double.parseDouble(f[11])));
					break;
				case "F":
					records.add(new DataFile(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
							Integer.parseInt(f[4])));
					break;
				default:
					throw new IOException("unknown record");
				}
			} catch (RuntimeException e) {
				throw new IOException("catalog line " + no + ": " + line, e);
			}
		}
		if (version < 0) {
			throw new IOException("catalog has no V record");
		}
		Catalog c = new Catalog(version, records);
		c.check();
		return c;
	}

	/** 文件大小必须与 F 行相符：城市、全国 = 其文件之和，省 = 其城市之和 */
	private void check() throws IOException {
		for (Item it : items()) {
			int sum = 0;
			if (it.kind == 'P') {
				for (Item c : items()) {
					if (c.kind == 'C' && c.province == it.adcode) {
						sum += c.filesize;
					}
				}
			} else {
				for (DataFile f : files(it.adcode)) {
					sum += f.size;
				}
			}
			if (sum != it.filesize) {
				throw new IOException("catalog: filesize of " + it.name + " is " + it.filesize + ", its parts add up to " + sum);
			}
		}
	}

	/** 新版本：目录版本和每一项的版本都改为 newVersion */
	public Catalog withVersion(int newVersion) {
		List<Object> out = new ArrayList<Object>();
		for (Object o : records) {
			out.add(o instanceof Item ? ((Item) o).withVersion(newVersion) : o);
		}
		return new Catalog(newVersion, out);
	}

	public List<Item> items() {
		List<Item> out = new ArrayList<Item>();
		for (Object o : records) {
			if (o instanceof Item) {
				out.add((Item) o);
			}
		}
		return out;
	}

	/** 某个城市（或全国 1000）的数据文件，按下载顺序 */
	public List<DataFile> files(int owner) {
		List<DataFile> out = new ArrayList<DataFile>();
		for (Object o : records) {
			if (o instanceof DataFile && ((DataFile) o).owner == owner) {
				out.add((DataFile) o);
			}
		}
		return out;
	}

	public DataFile file(String name) {
		for (Object o : records) {
			if (o instanceof DataFile && ((DataFile) o).name().equals(name)) {
				return (DataFile) o;
			}
		}
		return null;
	}

	/** level 的文件中 code 相符的那个；owner 相符者优先（owner 为 -1 时不论） */
	public DataFile file(int level, int code, int owner) {
		DataFile found = null;
		for (Object o : records) {
			if (o instanceof DataFile) {
				DataFile f = (DataFile) o;
				if (f.level == level && f.code == code && (found == null || f.owner == owner)) {
					found = f;
				}
			}
		}
		return found;
	}

	public Item cityByCitycode(int citycode) {
		for (Item it : items()) {
			if (it.kind == 'C' && it.citycode == citycode) {
				return it;
			}
		}
		return null;
	}

	/**
	 * 城市列表文件的文本（UTF-8），url 列是本服务器的地址：
	 * 全国和城市为其第一个数据文件，省为离线服务本身。
	 */
	public String render(String filesUrl, String offlineUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("V\t").append(version).append('\n');
		for (Object o : records) {
			if (o instanceof DataFile) {
				DataFile f = (DataFile) o;
				sb.append("F\t").append(f.owner).append('\t').append(f.level).append('\t').append(f.code)
						.append('\t').append(f.size).append('\n');
				continue;
			}
			Item it = (Item) o;
			List<DataFile> own = files(it.adcode);
			String url = it.kind == 'P' || own.isEmpty() ? offlineUrl : filesUrl + own.get(0).name();
			sb.append(it.kind).append('\t');
			if (it.kind == 'C') {
				sb.append(it.province).append('\t');
			}
			sb.append(it.name).append('\t').append(it.pinyin).append('\t').append(it.jianpin).append('\t').append(it.adcode);
			if (it.kind == 'C') {
				sb.append('\t').append(it.citycode);
			}
			sb.append('\t').append(url).append('\t').append(it.version).append('\t').append(it.filesize);
			if (it.kind == 'C') {
				sb.append('\t').append(it.lon).append('\t').append(it.lat);
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
