/*
 * STAND-IN for the navigation SDK's native library (its JNI positioning engine), which can't be
 * had here. Plain Java, written from the SDK's own calls; only the members the SDK calls.
 *
 * Location archive: a ZIP (read and written with java.util.zip) holding
 *   config.xml   required. <Location id="L" name="..">
 *                  <Sublocation id="S" name="..">
 *                    <Files><File type="PNG" name="map.png"/></Files>   (PNG, JPG or SVG entry)
 *                    <Metrics width_meters="W" height_meters="H"/>
 *                    <GPS latitude_deg=".." longitude_deg=".." azimuth_deg=".."/>
 *                  </Sublocation> ...
 *                </Location>
 *   beacons.xml  <Location><Sublocation id="S">
 *                  <beacon id="B" name=".." uuid="UUID" major="M" minor="m" power="-60" kx=".." ky=".."/>
 *                </Sublocation></Location>
 *   zones.xml    <Location><Sublocation id="S"><Zone id="Z" name=".." alias=".." color="..">
 *                  <Vertex kx=".." ky=".."/> (3 or more) </Zone></Sublocation></Location>
 *   graph.xml    <Graphs><Graph tag="default" description=".."><Sublocation id="S">
 *                  <Vertex id="1" kx=".." ky=".."/> <Edge src="1" dst="2"/> (both ways)
 *                </Sublocation></Graph></Graphs>
 *   version.txt  the archive version, digits only
 *   venues.xml, categories.xml, measure.xml: read by the SDK's Parser only.
 * config, beacons and zones are read with the SDK's own Parser. kx/ky are fractions of the
 * sublocation's width/height; positions are metres from the sublocation's origin, x to the right,
 * y up. The GPS anchor is the origin; azimuth_deg is the compass bearing of the +y axis. A
 * sublocation whose GPS is 0/0 has no global coordinates (NaN).
 *
 * Positioning (jniNavigate): BEACON signals of the message (bssid "(major,minor,uuid)", distance
 * in metres) are matched to the archive's beacons and kept for WINDOW ms. The floor is the one
 * whose heard beacons weigh most (weight 1/d^2); the position is the weighted centroid of its
 * MAX_BEACONS strongest beacons, r the mean of their distances. Wi-Fi and plain BLE signals are
 * not used. The azimuth comes from the accelerometer and magnetometer samples when the message
 * has both. Error codes: NavigationThread.ERROR_CODE_NO_LOCATION without an archive,
 * ERROR_CODE_PARSE_ERROR for a message that doesn't parse, ERROR_NO_BEACONS when no known
 * beacon was heard within WINDOW.
 *
 * Routes: within one sublocation only. With a graph of the current tag on that sublocation the
 * route runs from the start to the nearest vertex, along the shortest graph path, to the vertex
 * nearest the end and on to the end (null if the graph doesn't join them); without one it is the
 * straight line. Turns of 30 degrees or more become TurnLeft/TurnRight events.
 */
package com.obtebex.naviginesdk;

import android.hardware.SensorManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NativeUtils
{
    private static final int  ERROR_NO_BEACONS = 104;
    private static final long WINDOW           = 5000; // ms
    private static final int  MAX_BEACONS      = 4;
    
    private static final double EARTH_RADIUS  = 6371000.0;
    private static final String DEFAULT_GRAPH = "default";
    private static final Pattern BEACON = Pattern.compile("\\(([0-9]+),([0-9]+),([0-9A-Fa-f-]+)\\)");
    private static final Pattern VECTOR = Pattern.compile("[-+0-9.eE]+");
    
    private static class Vertex
    {
        int id, sub;
        float x, y;
        List<Vertex> next = new ArrayList<Vertex>();
    }
    
    private static class Graph
    {
        String description = "";
        Map<Integer, Vertex> vertices = new HashMap<Integer, Vertex>();
    }
    
    private static class Sample
    {
        long time;
        float distance;
        Sample(long time, float distance) { this.time = time; this.distance = distance; }
    }
    
    // Engine state
    private static Location mLocation = null;
    private static String mDeviceId = "";
    private static Map<String, Graph> mGraphs = new LinkedHashMap<String, Graph>();
    private static String mGraphTag = null;
    private static List<LocationPoint> mTargets = new ArrayList<LocationPoint>();
    private static Map<Beacon, List<Sample>> mSamples = new HashMap<Beacon, List<Sample>>();
    
    // ZIP
    
    /** The entry's bytes, or null if the archive or the entry can't be read. */
    public static byte[] jniZipReadFile(String zipPath, String entry)
    {
        if (zipPath == null || entry == null || entry.length() == 0) return null;
        try
        {
            ZipFile zip = new ZipFile(zipPath);
            try
            {
                ZipEntry zipEntry = zip.getEntry(entry);
                return (zipEntry == null) ? null : readAll(zip.getInputStream(zipEntry));
            }
            finally
            {
                zip.close();
            }
        }
        catch (Throwable e)
        {
            return null;
        }
    }
    
    /** Adds or replaces an entry, creating the archive if needed: 0 on success, -1 on error. */
    public static int jniZipWriteFile(String zipPath, String entry, byte[] data)
    {
        File file = new File(zipPath);
        File temp = new File(zipPath + ".tmp");
        try
        {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp));
            try
            {
                if (file.exists())
                {
                    ZipFile zip = new ZipFile(file);
                    try
                    {
                        for (Enumeration<? extends ZipEntry> it = zip.entries(); it.hasMoreElements(); )
                        {
                            ZipEntry old = it.nextElement();
                            if (old.getName().equals(entry)) continue;
                            out.putNextEntry(new ZipEntry(old.getName()));
                            out.write(readAll(zip.getInputStream(old)));
                            out.closeEntry();
                        }
                    }
                    finally
                    {
                        zip.close();
                    }
                }
                out.putNextEntry(new ZipEntry(entry));
                out.write(data);
                out.closeEntry();
            }
            finally
            {
                out.close();
            }
            return temp.renameTo(file) ? 0 : -1;
        }
        catch (Throwable e)
        {
            temp.delete();
            return -1;
        }
    }
    
    private static byte[] readAll(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
    
    // Archive
    
    /** Loads the archive's floors, beacons, zones and graphs: 0 on success, below 0 on error. */
    public static synchronized int jniLoadArchive(String mapFile, String deviceId, String deviceModel, String params)
    {
        byte[] config = jniZipReadFile(mapFile, "config.xml");
        Location location = new Location();
        if (config == null || !Parser.parseConfigXml(config, location)) return -1;
        byte[] beacons = jniZipReadFile(mapFile, "beacons.xml");
        if (beacons != null && !Parser.parseBeaconsXml(beacons, location)) return -2;
        byte[] zones = jniZipReadFile(mapFile, "zones.xml");
        if (zones != null && !Parser.parseZonesXml(zones, location)) return -3;
        Map<String, Graph> graphs = new LinkedHashMap<String, Graph>();
        byte[] graph = jniZipReadFile(mapFile, "graph.xml");
        if (graph != null && !parseGraphs(graph, location, graphs)) return -4;
        if (graphs.isEmpty()) graphs.put(DEFAULT_GRAPH, new Graph());
        
        mLocation = location;
        mDeviceId = (deviceId == null) ? "" : deviceId;
        mGraphs = graphs;
        mGraphTag = graphs.keySet().iterator().next();
        mTargets.clear();
        mSamples.clear();
        return 0;
    }
    
    public static synchronized void jniCancelArchive()
    {
        mLocation = null;
        mGraphs = new LinkedHashMap<String, Graph>();
        mGraphTag = null;
        mTargets.clear();
        mSamples.clear();
    }
    
    private static boolean parseGraphs(byte[] buffer, Location location, Map<String, Graph> graphs)
    {
        try
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(buffer)).getDocumentElement();
            NodeList graphNodes = root.getElementsByTagName("Graph");
            for (int i = 0; i < graphNodes.getLength(); i++)
            {
                Element graphElem = (Element)graphNodes.item(i);
                Graph graph = new Graph();
                graph.description = graphElem.getAttribute("description");
                NodeList subNodes = graphElem.getElementsByTagName("Sublocation");
                for (int j = 0; j < subNodes.getLength(); j++)
                {
                    Element subElem = (Element)subNodes.item(j);
                    SubLocation sub = location.getSubLocation(Integer.parseInt(subElem.getAttribute("id")));
                    if (sub == null) continue;
                    NodeList vertexNodes = subElem.getElementsByTagName("Vertex");
                    for (int k = 0; k < vertexNodes.getLength(); k++)
                    {
                        Element v = (Element)vertexNodes.item(k);
                        Vertex vertex = new Vertex();
                        vertex.id  = Integer.parseInt(v.getAttribute("id"));
                        vertex.sub = sub.id;
                        vertex.x   = Float.parseFloat(v.getAttribute("kx")) * sub.width;
                        vertex.y   = Float.parseFloat(v.getAttribute("ky")) * sub.height;
                        graph.vertices.put(vertex.id, vertex);
                    }
                    NodeList edgeNodes = subElem.getElementsByTagName("Edge");
                    for (int k = 0; k < edgeNodes.getLength(); k++)
                    {
                        Element e = (Element)edgeNodes.item(k);
                        Vertex a = graph.vertices.get(Integer.parseInt(e.getAttribute("src")));
                        Vertex b = graph.vertices.get(Integer.parseInt(e.getAttribute("dst")));
                        if (a == null || b == null || a.sub != b.sub) continue;
                        a.next.add(b);
                        b.next.add(a);
                    }
                }
                graphs.put(graphElem.getAttribute("tag"), graph);
            }
            return true;
        }
        catch (Throwable e)
        {
            Logger.d("OBTEBEX_SDK.NativeUtils", 1, "Invalid graph.xml: " + e);
            return false;
        }
    }
    
    // Coordinates
    
    /** {latitude, longitude} of a point in metres; NaN for an unknown or unanchored sublocation. */
    public static synchronized double[] jniGlobalCoordinates(int subLocId, float x, float y)
    {
        SubLocation sub = (mLocation == null) ? null : mLocation.getSubLocation(subLocId);
        if (sub == null || (sub.latitude == 0 && sub.longitude == 0)) return new double[] { Double.NaN, Double.NaN };
        double a = Math.toRadians(sub.azimuth);
        double east  = x * Math.cos(a) + y * Math.sin(a);
        double north = -x * Math.sin(a) + y * Math.cos(a);
        return new double[] {
            sub.latitude + Math.toDegrees(north / EARTH_RADIUS),
            sub.longitude + Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(sub.latitude)))) };
    }
    
    /** {x, y} in metres of a GPS point; NaN for an unknown or unanchored sublocation. */
    public static synchronized double[] jniLocalCoordinates(int subLocId, double lat, double lon)
    {
        SubLocation sub = (mLocation == null) ? null : mLocation.getSubLocation(subLocId);
        if (sub == null || (sub.latitude == 0 && sub.longitude == 0)) return new double[] { Double.NaN, Double.NaN };
        double a = Math.toRadians(sub.azimuth);
        double north = Math.toRadians(lat - sub.latitude) * EARTH_RADIUS;
        double east  = Math.toRadians(lon - sub.longitude) * EARTH_RADIUS * Math.cos(Math.toRadians(sub.latitude));
        return new double[] { east * Math.cos(a) - north * Math.sin(a), east * Math.sin(a) + north * Math.cos(a) };
    }
    
    // Graphs and targets
    
    /** Selects a graph of the archive; unknown tags are ignored. */
    public static synchronized void jniSetGraphTag(String tag)
    {
        if (tag != null && mGraphs.containsKey(tag)) mGraphTag = tag;
    }
    
    public static synchronized String jniGetGraphTag()
    {
        return mGraphTag;
    }
    
    public static synchronized String jniGetGraphDescription(String tag)
    {
        Graph graph = (tag == null) ? null : mGraphs.get(tag);
        return (graph == null) ? null : graph.description;
    }
    
    public static synchronized String[] jniGetGraphTags()
    {
        return mGraphs.keySet().toArray(new String[0]);
    }
    
    public static synchronized void jniAddTarget(int subLocId, float x, float y)
    {
        mTargets.add(new LocationPoint(mLocation == null ? 0 : mLocation.id, subLocId, x, y));
    }
    
    public static synchronized void jniSetTarget(int subLocId, float x, float y)
    {
        mTargets.clear();
        jniAddTarget(subLocId, x, y);
    }
    
    public static synchronized void jniCancelTargets()
    {
        mTargets.clear();
    }
    
    public static synchronized int jniCountTargets()
    {
        return mTargets.size();
    }
    
    public static synchronized String jniGetTargets()
    {
        StringBuilder xml = new StringBuilder("<targets>");
        for (LocationPoint p : mTargets) appendPoint(xml, p);
        return xml.append("</targets>").toString();
    }
    
    private static void appendPoint(StringBuilder xml, LocationPoint p)
    {
        xml.append(String.format(Locale.ENGLISH, "<point location=\"%d\" sublocation=\"%d\" x=\"%.3f\" y=\"%.3f\"/>",
            p.location, p.subLocation, p.x, p.y));
    }
    
    /** The route as a <path> element, or null if there is none. */
    public static synchronized String jniMakeRoute(int srcSub, float sx, float sy, int dstSub, float dx, float dy, String tag)
    {
        if (mLocation == null || srcSub != dstSub || mLocation.getSubLocation(srcSub) == null) return null;
        LocationPoint src = new LocationPoint(mLocation.id, srcSub, sx, sy);
        LocationPoint dst = new LocationPoint(mLocation.id, dstSub, dx, dy);
        List<LocationPoint> points = new ArrayList<LocationPoint>();
        points.add(src);
        Graph graph = mGraphs.get(tag == null ? mGraphTag : tag);
        Vertex a = (graph == null) ? null : nearest(graph, src);
        if (a != null)
        {
            List<Vertex> way = shortestPath(graph, a, nearest(graph, dst));
            if (way == null) return null;
            for (Vertex v : way) points.add(new LocationPoint(mLocation.id, v.sub, v.x, v.y));
        }
        points.add(dst);
        return pathXml(points);
    }
    
    private static Vertex nearest(Graph graph, LocationPoint p)
    {
        Vertex best = null;
        for (Vertex v : graph.vertices.values())
            if (v.sub == p.subLocation && (best == null ||
                Math.hypot(v.x - p.x, v.y - p.y) < Math.hypot(best.x - p.x, best.y - p.y))) best = v;
        return best;
    }
    
    // Dijkstra over the graph's edges; null if b can't be reached from a
    private static List<Vertex> shortestPath(Graph graph, Vertex a, Vertex b)
    {
        Map<Vertex, Double> dist = new HashMap<Vertex, Double>();
        Map<Vertex, Vertex> prev = new HashMap<Vertex, Vertex>();
        List<Vertex> open = new ArrayList<Vertex>();
        dist.put(a, 0.0);
        open.add(a);
        while (!open.isEmpty())
        {
            Vertex u = open.get(0);
            for (Vertex v : open) if (dist.get(v) < dist.get(u)) u = v;
            open.remove(u);
            if (u == b) break;
            for (Vertex v : u.next)
            {
                double d = dist.get(u) + Math.hypot(v.x - u.x, v.y - u.y);
                if (dist.containsKey(v) && dist.get(v) <= d) continue;
                if (!dist.containsKey(v)) open.add(v);
                dist.put(v, d);
                prev.put(v, u);
            }
        }
        if (!dist.containsKey(b)) return null;
        List<Vertex> way = new ArrayList<Vertex>();
        for (Vertex v = b; v != null; v = prev.get(v)) way.add(0, v);
        return way;
    }
    
    private static String pathXml(List<LocationPoint> points)
    {
        StringBuilder events = new StringBuilder();
        float length = 0;
        for (int i = 1; i < points.size(); i++)
        {
            LocationPoint p0 = points.get(i - 1), p1 = points.get(i);
            length += p0.distanceTo(p1);
            if (i + 1 >= points.size()) break;
            LocationPoint p2 = points.get(i + 1);
            double angle = Math.toDegrees(Math.atan2(p2.y - p1.y, p2.x - p1.x) - Math.atan2(p1.y - p0.y, p1.x - p0.x));
            angle = (angle + 540) % 360 - 180; // -180..180, positive = counter-clockwise = left
            if (p0.distanceTo(p1) == 0 || p1.distanceTo(p2) == 0 || Math.abs(angle) < 30) continue;
            events.append(String.format(Locale.ENGLISH, "<event type=\"%s\" value=\"%d\" distance=\"%.3f\"/>",
                angle > 0 ? "TurnLeft" : "TurnRight", Math.round(Math.abs(angle)), length));
        }
        StringBuilder xml = new StringBuilder(String.format(Locale.ENGLISH, "<path length=\"%.3f\">", length));
        for (LocationPoint p : points) appendPoint(xml, p);
        return xml.append(events).append("</path>").toString();
    }
    
    // Positioning
    
    /** One navigation step: the device's position from the message's signals, as XML. */
    public static synchronized String jniNavigate(String inputXml)
    {
        String deviceId = mDeviceId;
        long now = ObtebexSDK.currentTimeMillis();
        float[] accel = null, magnet = null;
        try
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(inputXml.getBytes("UTF-8"))).getDocumentElement();
            NodeList devices = root.getElementsByTagName("device");
            if (devices.getLength() > 0 && ((Element)devices.item(0)).hasAttribute("id"))
                deviceId = ((Element)devices.item(0)).getAttribute("id");
            if (mLocation == null) return errorXml(deviceId, NavigationThread.ERROR_CODE_NO_LOCATION);
            
            NodeList signals = root.getElementsByTagName("signal");
            for (int i = 0; i < signals.getLength(); i++)
            {
                Element signal = (Element)signals.item(i);
                Matcher m = BEACON.matcher(signal.getAttribute("bssid"));
                if (!signal.getAttribute("type").equals("BEACON") || !m.matches()) continue;
                Beacon beacon = findBeacon(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3));
                if (beacon == null) continue;
                if (!mSamples.containsKey(beacon)) mSamples.put(beacon, new ArrayList<Sample>());
                mSamples.get(beacon).add(new Sample(now - Long.parseLong(signal.getAttribute("offset")),
                    Float.parseFloat(signal.getAttribute("distance"))));
            }
            NodeList sensors = root.getElementsByTagName("sensor");
            for (int i = 0; i < sensors.getLength(); i++)
            {
                Element sensor = (Element)sensors.item(i);
                if (sensor.getAttribute("type").equals("ACCELEROMETER")) accel = vector(sensor.getAttribute("value"));
                if (sensor.getAttribute("type").equals("MAGNETOMETER"))  magnet = vector(sensor.getAttribute("value"));
            }
        }
        catch (Throwable e)
        {
            return errorXml(deviceId, NavigationThread.ERROR_CODE_PARSE_ERROR);
        }
        
        // Mean distance of each beacon heard within the window, and the weight of each floor
        Map<Beacon, Float> heard = new HashMap<Beacon, Float>();
        Map<Integer, Float> floors = new HashMap<Integer, Float>();
        for (Map.Entry<Beacon, List<Sample>> it : mSamples.entrySet())
        {
            float sum = 0;
            int count = 0;
            for (Sample s : new ArrayList<Sample>(it.getValue()))
            {
                if (s.time < now - WINDOW) { it.getValue().remove(s); continue; }
                sum += s.distance;
                count++;
            }
            if (count == 0) continue;
            float d = Math.max(sum / count, 0.1f);
            heard.put(it.getKey(), d);
            Float w = floors.get(it.getKey().subLocation);
            floors.put(it.getKey().subLocation, (w == null ? 0 : w) + 1 / (d * d));
        }
        if (heard.isEmpty()) return errorXml(deviceId, ERROR_NO_BEACONS);
        int floor = 0;
        for (Map.Entry<Integer, Float> it : floors.entrySet())
            if (floor == 0 || it.getValue() > floors.get(floor)) floor = it.getKey();
        
        // Weighted centroid of the floor's strongest beacons
        List<Beacon> used = new ArrayList<Beacon>();
        for (Beacon b : heard.keySet())
            if (b.subLocation == floor) used.add(b);
        final Map<Beacon, Float> distances = heard;
        java.util.Collections.sort(used, new java.util.Comparator<Beacon>() {
            @Override public int compare(Beacon a, Beacon b) { return Float.compare(distances.get(a), distances.get(b)); }
        });
        if (used.size() > MAX_BEACONS) used = used.subList(0, MAX_BEACONS);
        float x = 0, y = 0, r = 0, total = 0;
        for (Beacon b : used)
        {
            float d = heard.get(b), w = 1 / (d * d);
            x += w * b.x;
            y += w * b.y;
            r += d;
            total += w;
        }
        LocationPoint position = new LocationPoint(mLocation.id, floor, x / total, y / total);
        r /= used.size();
        
        StringBuilder xml = new StringBuilder("<navigation><device id=\"").append(Parser.escapeXml(deviceId)).append("\">");
        xml.append("<errorCode value=\"0\"/>");
        xml.append(String.format(Locale.ENGLISH, "<coordinates location=\"%d\" sublocation=\"%d\" x=\"%.3f\" y=\"%.3f\" r=\"%.3f\"",
            position.location, position.subLocation, position.x, position.y, r));
        double[] global = jniGlobalCoordinates(floor, position.x, position.y);
        if (!Double.isNaN(global[0]))
            xml.append(String.format(Locale.ENGLISH, " latitude=\"%.8f\" longitude=\"%.8f\"", global[0], global[1]));
        xml.append("/>");
        float[] rotation = new float[9], orientation = new float[3];
        if (accel != null && magnet != null && SensorManager.getRotationMatrix(rotation, null, accel, magnet))
        {
            double azimuth = Math.toDegrees(SensorManager.getOrientation(rotation, orientation)[0])
                - mLocation.getSubLocation(floor).azimuth;
            xml.append(String.format(Locale.ENGLISH, "<orientation azimuth=\"%.2f\"/>", (azimuth % 360 + 360) % 360));
        }
        for (LocationPoint target : mTargets)
        {
            String path = jniMakeRoute(floor, position.x, position.y, target.subLocation, target.x, target.y, mGraphTag);
            if (path != null) xml.append(path);
        }
        for (SubLocation sub : mLocation.subLocations)
            for (Zone zone : sub.zones)
                if (zone.contains(position)) xml.append("<zone id=\"").append(zone.id).append("\"/>");
        return xml.append("</device></navigation>").toString();
    }
    
    private static Beacon findBeacon(int major, int minor, String uuid)
    {
        for (SubLocation sub : mLocation.subLocations)
            for (Beacon b : sub.beacons)
                if (b.major == major && b.minor == minor && b.uuid.equalsIgnoreCase(uuid)) return b;
        return null;
    }
    
    // "(x, y, z, accuracy)" -> {x, y, z}
    private static float[] vector(String value)
    {
        Matcher m = VECTOR.matcher(value);
        float[] v = new float[3];
        for (int i = 0; i < 3 && m.find(); i++) v[i] = Float.parseFloat(m.group());
        return v;
    }
    
    private static String errorXml(String deviceId, int errorCode)
    {
        return "<navigation><device id=\"" + Parser.escapeXml(deviceId) + "\"><errorCode value=\"" + errorCode + "\"/></device></navigation>";
    }
}
