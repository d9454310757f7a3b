/*
 * Represents a latitude/longitude rectangle by its northeast and southwest corners and grows it to
 * take in new points. include keeps latitude as a plain range but treats longitude as a circle, so
 * a box whose southwest longitude exceeds its northeast longitude spans the 180th meridian;
 * containsLon reads it the same way. Builder starts from a single point and calls include for each
 * further point, each step returning a new object, and the Parcelable code writes and reads the
 * two corners in matching order.
 */
package com.obnofen.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 指定经纬度组成的矩形（范围）
 */
public final class LatLngBounds implements Parcelable{

    /**
     * Either corner may be null, as build produces for an empty builder; the containment checks
     * then return false.
     */
    public final LatLng northeast;
    public final LatLng southwest;

    /**
     * 通过top-right(northeast - 东北)经纬度、bottom-left(southwest - 西南)经纬度坐标点构造范围区域构造函数.
     *
     * @param northeast - 表示top-right(northeast - 东北)经纬度坐标点参数.
     * @param southwest - 表示bottom-left(southwest - 西南)经纬度坐标点参数.
     */
    public LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    /**
     * 判断点是否在当前地理围栏内
     *
     * @param point
     * @return true: 在区域内 false:坐标为空或者不在区域内
     */
    private boolean contains(LatLng point) {
        if (point == null) {
            return false;
        }
        if (southwest != null && northeast != null) {
            // Latitude is a closed range with no wrap, so a point exactly on either edge counts as
            // inside.
            if (point.latitude >= southwest.latitude
                    && point.latitude <= northeast.latitude) {
                if (containsLon(point)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean containsLon(LatLng point) {
        if (point == null) {
            return false;
        }
        if (southwest != null && northeast != null) {
            // Normal case: southwest lies west of northeast. The else branch is the span across
            // 180, where a point is inside if east of southwest or west of northeast; e.g.
            // southwest 170, northeast -175 contains 179 and -178. Equal longitudes match neither
            // branch, so the result is false.
            if (southwest.longitude < northeast.longitude) {
                if (point.longitude >= southwest.longitude
                        && point.longitude <= northeast.longitude) {
                    return true;
                }
            } else if (southwest.longitude > northeast.longitude
                    && (point.longitude >= southwest.longitude || point.longitude <= northeast.longitude)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前地理围栏是否在另一个地理围栏之外
     *
     * @param curBounds 另外的地理围栏
     * @return true: 在所给地理围栏之外 false: 所给边界为空或者有交集
     */
    private boolean outSide(LatLngBounds curBounds) {
        if (curBounds == null || curBounds.southwest == null
                || curBounds.northeast == null) {
            return false;
        }
        if (southwest == null || northeast == null) {
            return false;
        }

        boolean res = false;
        if ((southwest.longitude > curBounds.northeast.longitude)
                || (northeast.longitude < curBounds.southwest.longitude)
                || (southwest.latitude < curBounds.northeast.latitude)
                || (northeast.longitude > curBounds.southwest.latitude)) {
            res = true;
        }

        return res;
    }

    /**
     * 添加或修改扩充地理围栏区域，直到包含指定点作为其边界.
     *
     * @param point 要包含的坐标点.
     * @return 地理围栏
     */
    public LatLngBounds including(LatLng point) {
        // Returns this object when the point is already inside, otherwise a new LatLngBounds; the
        // one it is called on never changes.
        return include(point);
    }

    /**
     * 获取LatLngBounds哈希表代码
     *
     * @return 哈希表代码
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((northeast == null) ? 0 : northeast.hashCode());
        result = prime * result
                + ((southwest == null) ? 0 : southwest.hashCode());
        return result;
    }

    /**
     * 比较两个地理围栏
     *
     * @param obj 另外的地理围栏
     * @return true: 相等 false: 不相等
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LatLngBounds other = (LatLngBounds) obj;
        if (northeast == null) {
            if (other.northeast != null) {
                return false;
            }
        } else if (!northeast.equals(other.northeast)) {
            return false;
        }
        if (southwest == null) {
            if (other.southwest != null) {
                return false;
            }
        } else if (!southwest.equals(other.southwest)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return String.format("{northeast=%s,southwest=%s}", northeast, southwest);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.northeast);
        out.writeValue(this.southwest);
    }

    public static final Parcelable.Creator<LatLngBounds> CREATOR = new Parcelable.Creator<LatLngBounds>() {

        @Override
        public LatLngBounds createFromParcel(Parcel source) {
            // Reads northeast then southwest, the order writeToParcel writes them; changing the
            // order on only one side would swap the corners.
            LatLng northeast = (LatLng) source.readValue(LatLng.class.getClassLoader());
            LatLng southwest = (LatLng) source.readValue(LatLng.class.getClassLoader());
            return new LatLngBounds(northeast,southwest);
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }

    };

    private LatLngBounds include(LatLng p) {

        LatLng newSouthwest = southwest;
        LatLng newNortheast = northeast;

        // 已包含，没有变化
        if (contains(p)) {
            return this;
        }

        // A null corner is replaced by latitude 0, longitude 0; e.g. growing an empty bounds by
        // (10, 20) yields northeast (10, 20) and southwest (0, 0).
        if(newSouthwest == null) {
            newSouthwest = new LatLng(0,0);
        }

        if(newNortheast == null) {
            newNortheast = new LatLng(0,0);
        }

        // 纬度扩张
        if (p.latitude < newSouthwest.latitude) {
            newSouthwest = new LatLng(p.latitude, newSouthwest.longitude);
        }
        if (p.latitude > newNortheast.latitude) {
            newNortheast = new LatLng(p.latitude, newNortheast.longitude);
        }

        // 跨180，划分左右两侧360，判断经度在哪侧比较近，然后向其扩张
        if (!containsLon(p)) {
            // 经度不在左右区间内，需要扩张
            double deltaE = lngDiff(newNortheast.longitude, p.longitude); // 超出右侧的经度（向右为正）
            double deltaW = lngDiff(p.longitude, newSouthwest.longitude); // 超出左侧的经度（向右为正）
            // Example: southwest 170, northeast 175, point -178 gives deltaE = -353 + 360 = 7 and
            // deltaW = 170 + 178 = 348, so northeast moves to -178 and the box now crosses 180.
            // Ties go east.
            if (deltaE <= deltaW) {
                newNortheast = new LatLng(newNortheast.latitude, p.longitude);
            } else {
                newSouthwest = new LatLng(newSouthwest.latitude, p.longitude);
            }

        }

        return new LatLngBounds(newNortheast,newSouthwest);
    }

    /**
     * Returns the eastward distance from 'from' to 'to' in [0, 360) for longitudes within
     * -180..180; e.g. from 175 to -178 gives 7.
     */
    private double lngDiff(double from, double to) {
        double diff = to - from; //顺时针旋转（向右为正）

        if (diff < 0) {
            diff = diff + 360; //逆时针回转
        }

        return diff;
    }

    /**
     * <code>LatLngBounds.Builder</code> 方便<code>LatLngBounds</code>对象的构建.
     */
    public static final class Builder {

        /**
         * Null until the first include; build turns that into a LatLngBounds with both corners
         * null.
         */
        private LatLngBounds bound = null;

        private void clearBound() {
            bound = null;
        }

        /**
         * 创建一个地理围栏
         *
         * @return 创建的地理围栏
         */
        public LatLngBounds build() {
            if (bound == null) {
                return new LatLngBounds(null, null);
            } else {
                // Copies the corner references into a new object, so later include calls on this
                // builder never change a LatLngBounds already built.
                return new LatLngBounds(bound.northeast, bound.southwest);
            }
        }

        /**
         * 构建时使用指定的延伸点.
         *
         * @param point 延伸点对象
         * @return 构建中的对象
         */
        public Builder include(LatLng point) {
            if (bound == null) {
                // The first point becomes both corners. Adding it again leaves the box as is:
                // containsLon fails on the equal longitudes, but deltaE is 0, so northeast is
                // rebuilt at the same longitude.
                bound = new LatLngBounds(point, point);
            } else {
                bound = bound.include(point);
            }

            return this;
        }

    }

    /**
     * 创建一个新的可以改变LatLngBounds构建的对象.
     */
    public static Builder builder() {
        return new Builder();
    }
}
