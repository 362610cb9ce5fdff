/*
 * Mutable marker record whose equals and hashCode cover id, point, uri, markerName and self but
 * neither bitmap, so swapping an icon never makes two markers unequal. Both methods use the same
 * five fields, which keeps equal markers at equal hashes as hash-based collections need. The
 * private helper equal treats two nulls as equal and otherwise calls the first value's equals.
 */
package com.example.indoormapview.mapview.components;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * A colleague's marker on the floor map. Two markers are equal when id, point, avatar uri, name
 * and self match, so an unchanged user list is not drawn again; the icons are not compared.
 */
public class UsersObj {
    private String id;
    /**
     * point is mutable and part of the hash, so changing it while the marker sits in a hash set or
     * as a map key leaves it under its old hash.
     */
    private PointF point;
    private Bitmap icon;
    private Bitmap rawIcon;
    private String uri;
    private String markerName;
    private boolean self;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PointF getPoint() {
        return point;
    }

    public void setPoint(PointF point) {
        this.point = point;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getRawIcon() {
        return rawIcon;
    }

    public void setRawIcon(Bitmap rawIcon) {
        this.rawIcon = rawIcon;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getMarkerName() {
        return markerName;
    }

    public void setMarkerName(String markerName) {
        this.markerName = markerName;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null, so equals(null) is false; an instance of a subclass can
        // still compare equal.
        if (!(o instanceof UsersObj)) return false;
        UsersObj other = (UsersObj) o;
        // The primitive self is compared first; point is compared with PointF.equals.
        return self == other.self && equal(id, other.id) && equal(point, other.point)
                && equal(uri, other.uri) && equal(markerName, other.markerName);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash in which a null field adds 0 and self adds 1 or 0 last; with
        // all fields null and self true, the result is 1.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (point != null ? point.hashCode() : 0);
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        result = 31 * result + (markerName != null ? markerName.hashCode() : 0);
        return 31 * result + (self ? 1 : 0);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
