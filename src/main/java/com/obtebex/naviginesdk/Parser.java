/*
 * Turns the XML files of a map package, a maps list and a JSON app configuration into the SDK's
 * in-memory model, and writes edited measurements back. parseConfigXml creates the Location's
 * sub-locations. The beacons, venues, zones and measurements parsers then attach items only to
 * sub-locations found by id, turning relative kx/ky coordinates into sizes using each
 * sub-location's width and height. Categories must be loaded before venues so that venue category
 * ids resolve. Each parser catches any thrown error, logs its stack trace and returns false (or
 * null) instead of propagating it.
 */
package com.obtebex.naviginesdk;

import android.content.Context;
import android.util.AndroidException;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless collection of static parse and serialize helpers; all results are written into the
 * Location, list or SDK parameters passed in or reached through ObtebexSDK.
 */
public class Parser
{
    /**
     * Log tag passed to Logger.d by every method here; the number after it in those calls is the
     * debug level, 1 for failures and 2 for per-item detail.
     */
    public static final String TAG = "OBTEBEX_SDK.Parser";
    
    /**
     * Regular expression for a textual UUID: five hyphen-separated groups of 8, 4, 4, 4 and 12
     * hexadecimal digits, upper or lower case, such as 12345678-9abc-DEF0-1234-56789abcdef0.
     */
    public static final String BEACON_UUID_PATTERN =
        "[0-9A-Fa-f]{8}\\-[0-9A-Fa-f]{4}\\-[0-9A-Fa-f]{4}\\-[0-9A-Fa-f]{4}\\-[0-9A-Fa-f]{12}";

    /**
     * Fills location.id, name, description and subLocations from config.xml. It must run before
     * the other map parsers, because they look sub-locations up by the ids created here. The
     * location's mapFile, updateFile and actionsFile must already be set, since each new
     * sub-location copies them. Returns false on a null location, a wrong root element, a
     * non-positive id, a negative size or any parse error. A failure partway through leaves the
     * sub-locations added before it in the list.
     */
    public static boolean parseConfigXml(byte[] buffer, Location location)
    {
        if(location == null) return false;
        
        try {
            // Parsing config.xml
            Element root = null;
            {
                // The whole file is held in memory, so the stream needs no closing; a null buffer
                // makes this constructor throw, which the outer catch turns into false.
                InputStream is = new ByteArrayInputStream(buffer);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(is);
                root = doc.getDocumentElement();
            }
            
            if(!root.getNodeName().equals("Location")) {
                Logger.d(TAG, 1, "Invalid or corrupted map file (no 'Location' element in config.xml)!");
                return false;
            }
            
            // A missing or non-numeric id is swallowed here and leaves location.id as it was
            // before the call, so the check below rejects it unless the field already held a
            // positive value.
            try { location.id = Integer.parseInt(root.getAttribute("id")); } catch(Throwable e) {}
            // Throwing rather than returning keeps all failures on one path: the outer catch logs
            // the stack trace and returns false.
            if(location.id <= 0) throw new AndroidException("Invalid location identifier (config.xml)");
            location.name = root.getAttribute("name");
            
            NodeList nodes1 = root.getChildNodes();
            // Only element children count; the text nodes between tags are skipped by the
            // node-type test. Any element other than Description or Sublocation is ignored.
            for(int i1 = 0; i1 < nodes1.getLength(); i1++) {
                if(nodes1.item(i1).getNodeType() != Node.ELEMENT_NODE) continue;
                Element elem1 = (Element)nodes1.item(i1);
                
                if(elem1.getNodeName().equals("Description")) {
                    location.description = elem1.getTextContent();
                }
                else if(elem1.getNodeName().equals("Sublocation")) {
                    // A new SubLocation starts from its field defaults, so coordinates or sizes
                    // missing from the file keep those defaults.
                    SubLocation subloc = new SubLocation();
                    try { subloc.id = Integer.parseInt(elem1.getAttribute("id")); } catch(Throwable e) {}
                    // Unlike the beacon, venue and zone parsers, which skip bad ids, a bad
                    // sub-location id aborts the whole config parse.
                    if(subloc.id <= 0) throw new AndroidException("Invalid sublocation identifier (config.xml)");
                    subloc.name = elem1.getAttribute("name");
                    subloc.location = location.id;
                    subloc.mapFile = location.mapFile;
                    subloc.updateFile = location.updateFile;
                    subloc.actionsFile = location.actionsFile;
                    
                    NodeList nodes2 = elem1.getChildNodes();
                    for(int i2 = 0; i2 < nodes2.getLength(); i2++) {
                        if(nodes2.item(i2).getNodeType() != Node.ELEMENT_NODE) continue;
                        Element elem2 = (Element)nodes2.item(i2);
                        
                        if(elem2.getNodeName().equals("Files")) {
                            NodeList nodes3 = elem2.getChildNodes();
                            for(int i3 = 0; i3 < nodes3.getLength(); i3++) {
                                // Filtering by node name alone also skips text nodes, which are
                                // named "#text". If several File elements share a type, the last
                                // one wins.
                                if(!nodes3.item(i3).getNodeName().equals("File")) continue;
                                Element elem3 = (Element)nodes3.item(i3);
                                
                                if(elem3.getAttribute("type").equals("SVG")) {
                                    subloc.svgFile = elem3.getAttribute("name");
                                }
                                if(elem3.getAttribute("type").equals("PNG")) {
                                    subloc.pngFile = elem3.getAttribute("name");
                                }
                                if(elem3.getAttribute("type").equals("JPG")) {
                                    subloc.jpgFile = elem3.getAttribute("name");
                                }
                            }
                        }
                        
                        // Width and height are in meters; later parsers multiply relative kx/ky
                        // values by them, so a sub-location without Metrics gives every item the
                        // coordinate its default size yields.
                        if(elem2.getNodeName().equals("Metrics")) {
                            if(elem2.hasAttribute("width_meters")) {
                                // Each attribute is parsed on its own, so one malformed number
                                // leaves only that field at its previous value and does not abort
                                // the sub-location.
                                try { subloc.width = Float.parseFloat(elem2.getAttribute("width_meters")); } catch(Throwable e) {}
                            }
                            if(elem2.hasAttribute("height_meters")) {
                                try { subloc.height = Float.parseFloat(elem2.getAttribute("height_meters")); } catch(Throwable e) {}
                            }
                        }
                        
                        if(elem2.getNodeName().equals("GPS")) {
                            if(elem2.hasAttribute("latitude_deg")) {
                                try { subloc.latitude = Float.parseFloat(elem2.getAttribute("latitude_deg")); } catch(Throwable e) {}
                            }
                            if(elem2.hasAttribute("longitude_deg")) {
                                try { subloc.longitude = Float.parseFloat(elem2.getAttribute("longitude_deg")); } catch(Throwable e) {}
                            }
                            if(elem2.hasAttribute("azimuth_deg")) {
                                try { subloc.azimuth = Float.parseFloat(elem2.getAttribute("azimuth_deg")); } catch(Throwable e) {}
                            }
                        }
                    }
                    
                    // Zero is accepted here; only negative sizes are rejected, and the exception
                    // ends the parse with false.
                    if(subloc.width < 0 || subloc.height < 0) {
                        throw new AndroidException("Invalid sublocation size (config.xml)");
                    }
                    
                    Logger.d(TAG, 2, "Sub-location #" + subloc.id + " (" + subloc.name +
                                        "): svg='" + subloc.svgFile + "', png='" +
                                        subloc.pngFile + "', jpg='" + subloc.jpgFile +
                                        "', width="  + subloc.width +
                                        ", height=" + subloc.height +
                                        ", azimuth=" + subloc.azimuth);
                    // Sub-locations keep their document order in the list.
                    location.subLocations.add(subloc);
                }
            }
            return true;
        }
        catch(Throwable e) {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Adds beacons from beacons.xml to the sub-locations that parseConfigXml created. A
     * Sublocation element whose id matches none of them is skipped silently, as is a beacon whose
     * id is missing or not positive. Beacon positions come from relative kx/ky attributes scaled
     * by the sub-location's metric size.
     */
    public static boolean parseBeaconsXml(byte[] buffer, Location location)
    {
        if(location == null) return false;
        
        try {
            // Parsing beacons.xml
            Element root = null;
            {
                InputStream is = new ByteArrayInputStream(buffer);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(is);
                root = doc.getDocumentElement();
            }
            
            if(!root.getNodeName().equals("Location")) {
                Logger.d(TAG, 1, "Invalid or corrupted map file (no 'Location' element in beacons.xml)!");
                return false;
            }
            
            NodeList nodes1 = root.getChildNodes();
            for(int i1 = 0; i1 < nodes1.getLength(); i1++) {
                if(nodes1.item(i1).getNodeType() != Node.ELEMENT_NODE) continue;
                Element elem1 = (Element)nodes1.item(i1);
                if(!elem1.getNodeName().equals("Sublocation")) continue;
                
                int subloc_id = 0;
                try { subloc_id = Integer.parseInt(elem1.getAttribute("id")); } catch(Throwable e) {}
                // A missing or non-numeric id leaves subloc_id at 0, which is passed to
                // getSubLocation; a null result skips the whole element.
                SubLocation subloc = location.getSubLocation(subloc_id);
                if(subloc == null) continue;
                
                NodeList nodes2 = elem1.getChildNodes();
                for(int i2 = 0; i2 < nodes2.getLength(); i2++) {
                    // Only direct children named "beacon" (lower case) are read; the name test
                    // also filters out text nodes before the cast.
                    if(!nodes2.item(i2).getNodeName().equals("beacon")) continue;
                    Element elem2 = (Element)nodes2.item(i2);
                    Beacon beacon = new Beacon();
                    beacon.location = location.id;
                    beacon.subLocation = subloc.id;
                    beacon.name = elem2.getAttribute("name");
                    beacon.uuid = elem2.getAttribute("uuid");
                    
                    try { beacon.id = Integer.parseInt(elem2.getAttribute("id")); } catch(Throwable e) {}
                    try { beacon.major = Integer.parseInt(elem2.getAttribute("major")); } catch(Throwable e) {}
                    try { beacon.minor = Integer.parseInt(elem2.getAttribute("minor")); } catch(Throwable e) {}
                    try { beacon.power = Integer.parseInt(elem2.getAttribute("power")); } catch(Throwable e) {}
                    // Converts the relative coordinate to meters: for example kx 0.25 on a
                    // sub-location 40 meters wide gives x = 10. A missing or malformed kx leaves x
                    // at its default.
                    try { beacon.x = Float.parseFloat(elem2.getAttribute("kx")) * subloc.width; } catch(Throwable e) {}
                    try { beacon.y = Float.parseFloat(elem2.getAttribute("ky")) * subloc.height; } catch(Throwable e) {}
                    
                    // The id is checked only after all fields are parsed, so an invalid beacon
                    // costs the parsing work but is never added or logged.
                    if(beacon.id <= 0) continue;
                    subloc.beacons.add(beacon);
                    Logger.d(TAG, 2, "Sub-location #" + subloc.id + ": adding beacon '" + beacon.name +
                                    "': uuid=" + beacon.uuid + ", major=" + beacon.major +
                                    ", minor=" + beacon.minor + ", power=" + beacon.power +
                                    ", x="     + beacon.x     + ", y="     + beacon.y);
                }
            }
            return true;
        }
        catch(Throwable e) {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Adds the venue categories from categories.xml to location.categories. The root must be a
     * Categories element. Categories with a missing or non-positive id are logged and skipped, not
     * fatal. It should run before parseVenuesXml, which resolves venue category ids against this
     * list.
     */
    public static boolean parseCategoriesXml(byte[] buffer, Location location)
    {
        if(location == null) return false;
        
        try {
            // Parsing categories.xml
            Element root = null;
            {
                InputStream is = new ByteArrayInputStream(buffer);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(is);
                root = doc.getDocumentElement();
            }
            
            if(!root.getNodeName().equals("Categories")) {
                Logger.d(TAG, 1, "Invalid or corrupted map file (no 'Location' element in categories.xml)!");
                return false;
            }
            
            NodeList nodes1 = root.getChildNodes();
            for(int i1 = 0; i1 < nodes1.getLength(); i1++) {
                if(nodes1.item(i1).getNodeType() != Node.ELEMENT_NODE) continue;
                Element elem1 = (Element)nodes1.item(i1);
                
                if(elem1.getNodeName().equals("Category")) {
                    Venue.Category category = new Venue.Category();
                    try { category.id = Integer.parseInt(elem1.getAttribute("id")); } catch(Throwable e) {}
                    // A bad category is skipped with a level-2 log line, and parsing continues
                    // with the next element.
                    if(category.id <= 0) {
                        Logger.d(TAG, 2, "Invalid category identifier (categories.xml)!");
                        continue;
                    }
                    
                    NodeList nodes2 = elem1.getChildNodes();
                    for(int i2 = 0; i2 < nodes2.getLength(); i2++) {
                        if(nodes2.item(i2).getNodeType() != Node.ELEMENT_NODE) continue;
                        Element elem2 = (Element)nodes2.item(i2);
                        // The category name is the text of its "name" child; with several such
                        // children the last one wins, and with none the name keeps its default.
                        if(elem2.getTagName().equals("name")) {
                            category.name = elem2.getTextContent();
                        }
                    }
                    
                    Logger.d(TAG, 2, "Adding category '" + category.name + "'");
                    // Categories are appended without checking for duplicate ids, so calling this
                    // twice on one Location adds every category twice.
                    location.categories.add(category);
                }
            }
            return true;
        }
        catch(Throwable e) {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Adds venues from venues.xml to existing sub-locations, each with a position scaled to
     * meters, an optional category looked up by id and text fields taken from child elements.
     * Venues whose id is missing or not positive are logged and skipped.
     */
    public static boolean parseVenuesXml(byte[] buffer, Location location)
    {
        if(location == null) return false;
        
        try {
            // Parsing venues.xml
            Element root = null;
            {
                InputStream is = new ByteArrayInputStream(buffer);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(is);
                root = doc.getDocumentElement();
            }
            
            if(!root.getNodeName().equals("Location")) {
                Logger.d(TAG, 1, "Invalid or corrupted map file (no 'Location' element in venues.xml)!");
                return false;
            }
            
            NodeList nodes1 = root.getChildNodes();
            for(int i1 = 0; i1 < nodes1.getLength(); i1++) {
                if(nodes1.item(i1).getNodeType() != Node.ELEMENT_NODE) continue;
                Element elem1 = (Element)nodes1.item(i1);
                if(!elem1.getNodeName().equals("Sublocation")) continue;
                
                int subloc_id = 0;
                try { subloc_id = Integer.parseInt(elem1.getAttribute("id")); } catch(Throwable e) {}
                SubLocation subloc = location.getSubLocation(subloc_id);
                if(subloc == null) continue;
                
                NodeList nodes2 = elem1.getChildNodes();
                for(int i2 = 0; i2 < nodes2.getLength(); i2++) {
                    // Only direct Venue children of a matching Sublocation are read; the name test
                    // also rejects text nodes.
                    if(!nodes2.item(i2).getNodeName().equals("Venue")) continue;
                    Element elem2 = (Element)nodes2.item(i2);
                    Venue venue = new Venue();
                    venue.location = location.id;
                    venue.subLocation = subloc.id;
                    venue.alias = elem2.getAttribute("alias");
                    
                    try { venue.id = Integer.parseInt(elem2.getAttribute("id")); } catch(Throwable e) {}
                    // Same scaling as for beacons: kx 0.5 on a 30-meter-wide sub-location gives x
                    // = 15.
                    try { venue.x = Float.parseFloat(elem2.getAttribute("kx")) * subloc.width; } catch(Throwable e) {}
                    try { venue.y = Float.parseFloat(elem2.getAttribute("ky")) * subloc.height; } catch(Throwable e) {}
                    // A missing or non-numeric categoryId makes parseInt throw, and that is
                    // swallowed, so the venue keeps its default category. The lookup only finds
                    // categories already loaded by parseCategoriesXml.
                    try { venue.category = location.getVenueCategory(Integer.parseInt(elem2.getAttribute("categoryId"))); } catch(Throwable e) {}
                    
                    if(venue.id <= 0) {
                        Logger.d(TAG, 2, "Sub-location #" + subloc.id + ": invalid venue identifier");
                        continue;
                    }
                    
                    // name, phone, image and description are read from child element text; unknown
                    // tags are ignored, and a repeated tag overwrites the earlier value.
                    NodeList nodes3 = elem2.getChildNodes();
                    for(int i3 = 0; i3 < nodes3.getLength(); i3++) {
                        if(nodes3.item(i3).getNodeType() != Node.ELEMENT_NODE) continue;
                        Element elem3 = (Element)nodes3.item(i3);
                        if(elem3.getTagName().equals("name")) {
                            venue.name = elem3.getTextContent();
                        } else if(elem3.getTagName().equals("phone")) {
                            venue.phone = elem3.getTextContent();
                        } else if(elem3.getTagName().equals("image")) {
                            venue.image = elem3.getTextContent();
                        } else if(elem3.getTagName().equals("description")) {
                            venue.description = elem3.getTextContent();
                        }
                    }
                    Logger.d(TAG, 2, "Sub-location #" + subloc.id + ": adding venue '" + venue.name + "'");
                    subloc.venues.add(venue);
                }
            }
            return true;
        }
        catch(Throwable e) {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Adds zones from zones.xml to existing sub-locations. Each zone is a polygon built from its
     * Vertex elements, with points converted to meters using the sub-location size. Zones with a
     * missing or non-positive id are logged and skipped.
     */
    public static boolean parseZonesXml(byte[] buffer, Location location)
    {
        if(location == null) return false;
        
        try {
            // Parsing zones.xml
            Element root = null;
            {
                InputStream is = new ByteArrayInputStream(buffer);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(is);
                root = doc.getDocumentElement();
            }
            
            if(!root.getNodeName().equals("Location")) {
                Logger.d(TAG, 1, "Invalid or corrupted map file (no 'Location' element in zones.xml)!");
                return false;
            }
            
            NodeList nodes1 = root.getChildNodes();
            for(int i1 = 0; i1 < nodes1.getLength(); i1++) {
                if(nodes1.item(i1).getNodeType() != Node.ELEMENT_NODE) continue;
                Element elem1 = (Element)nodes1.item(i1);
                if(!elem1.getNodeName().equals("Sublocation")) continue;
                
                int subloc_id = 0;
                try { subloc_id = Integer.parseInt(elem1.getAttribute("id")); } catch(Throwable e) {}
                SubLocation subloc = location.getSubLocation(subloc_id);
                if(subloc == null) continue;
                
                NodeList nodes2 = elem1.getChildNodes();
                for(int i2 = 0; i2 < nodes2.getLength(); i2++) {
                    if(!nodes2.item(i2).getNodeName().equals("Zone")) continue;
                    Element elem2 = (Element)nodes2.item(i2);
                    Zone zone = new Zone();
                    zone.location = location.id;
                    zone.subLocation = subloc.id;
                    zone.name  = elem2.getAttribute("name");
                    zone.color = elem2.getAttribute("color");
                    zone.alias = elem2.getAttribute("alias");
                    
                    try { zone.id = Integer.parseInt(elem2.getAttribute("id")); } catch(Throwable e) {}
                    // The id is checked before the vertices are read, so a rejected zone never
                    // builds its point list.
                    if(zone.id <= 0) {
                        Logger.d(TAG, 2, "Sub-location #" + subloc.id + ": invalid zone identifier");
                        continue;
                    }
                    
                    // getElementsByTagName searches all descendants of the Zone element, not just
                    // its direct children, in document order; that order becomes the polygon's
                    // point order.
                    NodeList vertices = elem2.getElementsByTagName("Vertex");
                    for(int i = 0; i < vertices.getLength(); i++) {
                        Element vertex = (Element)vertices.item(i);
                        float kx = 0.0f;
                        // A missing or malformed coordinate stays 0.0, placing the point on the
                        // sub-location's left or top edge.
                        try {kx = Float.parseFloat(vertex.getAttribute("kx"));} catch(Throwable e) {}
                        float ky = 0.0f;
                        try{ky = Float.parseFloat(vertex.getAttribute("ky"));} catch(Throwable e) {}
                        // For example kx 0.5 and ky 1.0 on a sub-location 20 by 10 meters gives
                        // the point (10, 10).
                        zone.points.add(new LocationPoint(location.id, subloc.id, kx * subloc.width, ky * subloc.height));
                    }
                    
                    Logger.d(TAG, 2, "Sub-location #" + subloc.id + ": adding zone " + zone.id
                          + " [name=" + zone.name + ", points=" + zone.points.size() + "]");
                    subloc.zones.add(zone);
                }
            }
            return true;
        }
        catch(Throwable e) {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Reads the map version from a buffer holding a bare decimal integer, decoded with the
     * platform default charset.
     */
    public static boolean parseVersion(byte[] buffer, Location location)
    {
        if(location == null) return false;
        try {
            // Resetting first means a failed parse leaves version 0 rather than a value from an
            // earlier map.
            location.version = 0;
            // Integer.parseInt accepts no surrounding whitespace, so text such as "5\n" throws and
            // the method returns false with version 0.
            location.version = Integer.parseInt(new String(buffer, 0, buffer.length));
            return true;
        }
        catch(Throwable e) {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Rebuilds the actions list from an XML file on disk. The expected path is data > data >
     * location > sublocations > item > beacons > item, and each beacon item holds id, major,
     * minor, uuid and an actions list. Actions are merged by id, so an action shared by several
     * beacons appears once and carries every one of those beacons. The caller's list is cleared
     * first and stays empty if the file is missing.
     */
    public static boolean parseActionsXml(String file, List<Action> actions)
    {
        actions.clear();
        
        File f = new File(file);
        if(!f.exists()) {
            Logger.d(TAG, 1, "Actions file doesn't exist!");
            return false;
        }
        
        try {
            // Unlike the map parsers this one reads straight from the File, so the file must exist
            // locally before the call.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
            Element root = doc.getDocumentElement();
            if(!root.getNodeName().equals("data")) {
                Logger.d(TAG, 1, "Invalid or corrupted actions file (no root 'data' element)!");
                return false;
            }
            
            // The method looks for the first descendant named data inside the root. If it,
            // location or sublocations is missing, item(0) returns null, the next call throws and
            // the catch returns false.
            Element data = (Element)root.getElementsByTagName("data").item(0);
            Element location = (Element)data.getElementsByTagName("location").item(0);
            Element sublocations = (Element)location.getElementsByTagName("sublocations").item(0);
            NodeList nodes = sublocations.getChildNodes();
                        
            for(int i = 0; i < nodes.getLength(); i++) {
                if(!nodes.item(i).getNodeName().equals("item")) continue;
                Element item = (Element)nodes.item(i);
                NodeList beaconsNodes = item.getChildNodes();

                for(int j = 0; j < beaconsNodes.getLength(); j++) {
                    if(!beaconsNodes.item(j).getNodeName().equals("beacons")) continue;
                    Element beacons = (Element)beaconsNodes.item(j);
                    NodeList beaconNodes = beacons.getChildNodes();                 
                    
                    for(int k = 0; k < beaconNodes.getLength(); k++) {
                        if(!beaconNodes.item(k).getNodeName().equals("item")) continue;
                        Element beaconItem = (Element)beaconNodes.item(k);
                        // One Beacon object is created per beacon item and shared by every action
                        // found under it. Because it is a reference, fields parsed after the
                        // actions element still show up in those actions.
                        Beacon ab = new Beacon();
                        NodeList nodesBeaconItem = beaconItem.getChildNodes();                  
                        
                        for(int l = 0; l < nodesBeaconItem.getLength(); l++) {
                            if(nodesBeaconItem.item(l).getNodeType() != Node.ELEMENT_NODE) continue;
                            Element idClassElem = (Element)nodesBeaconItem.item(l);
                            if(idClassElem.getNodeName().equals("id")) {
                                // Numeric fields that fail to parse keep their defaults; the loop
                                // continues with the next child.
                                try { ab.id = Integer.parseInt(idClassElem.getTextContent()); } catch(Throwable e) {}
                            } else if(idClassElem.getNodeName().equals("major")) {
                                try { ab.major = Integer.parseInt(idClassElem.getTextContent()); } catch(Throwable e) {}
                            } else if(idClassElem.getNodeName().equals("minor")) {
                                try { ab.minor = Integer.parseInt(idClassElem.getTextContent()); } catch(Throwable e) {}
                            } else if(idClassElem.getNodeName().equals("uuid")) {
                                ab.uuid = idClassElem.getTextContent();
                            } else if(idClassElem.getNodeName().equals("actions")) {
                                NodeList nodesAction = idClassElem.getChildNodes();
                        
                                for(int actionIndex = 0; actionIndex < nodesAction.getLength(); actionIndex++) {
                                    if(!nodesAction.item(actionIndex).getNodeName().equals("item")) continue;
                                    Element elemAction = (Element)nodesAction.item(actionIndex);
                                    Action action = new Action();
                                    NodeList nodesItem = elemAction.getChildNodes();
                            
                                    for(int itemIndex = 0; itemIndex < nodesItem.getLength(); itemIndex++) {
                                        if(nodesItem.item(itemIndex).getNodeType() != Node.ELEMENT_NODE) continue;
                                        Element elemActionItem = (Element)nodesItem.item(itemIndex);
                                        if(elemActionItem.getNodeName().equals("id")) {
                                            try { action.id = Integer.parseInt(elemActionItem.getTextContent()); } catch(Throwable e) {}
                                        } else if(elemActionItem.getNodeName().equals("frequency")) {
                                            try { action.frequency = Integer.parseInt(elemActionItem.getTextContent()); } catch(Throwable e) {}
                                        } else if(elemActionItem.getNodeName().equals("priority")) {
                                            try { action.priority = Integer.parseInt(elemActionItem.getTextContent()); } catch(Throwable e) {}
                                        } else if(elemActionItem.getNodeName().equals("active")) {
                                            // Only the exact text "1" makes an action active; any
                                            // other text, including whitespace around the 1,
                                            // leaves it inactive.
                                            action.active = elemActionItem.getTextContent().equals("1");
                                        } else if(elemActionItem.getNodeName().equals("image")) {
                                            action.image = elemActionItem.getTextContent();
                                        } else if(elemActionItem.getNodeName().equals("title")) {
                                            action.title = elemActionItem.getTextContent();
                                        } else if(elemActionItem.getNodeName().equals("content")) {
                                            action.content = elemActionItem.getTextContent();
                                        }
                                    }
                                    
                                    // An action whose id is missing or unparsable keeps id 0 and
                                    // is dropped, along with its link to this beacon.
                                    if(action.id == 0) continue;
                                    int pos = 0;
                                    while(pos < actions.size() && actions.get(pos).id != action.id) pos++;
                                    if(pos < actions.size()) {
                                        actions.get(pos).beacons.add(ab);
                                    } else {
                                        action.beacons.add(ab);
                                        actions.add(action);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            for(int i = 0; i < actions.size(); i++) {
                Action action = actions.get(i);
                Logger.d(TAG, 2, "Add Action " + action.id + ": title='" + action.title + "' (" +
                        action.beacons.size() + " beacons)");
            }
            return true;
        }
        catch(Throwable e) {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }        
    }

    /**
     * Loads measurement points and beacons from measure.xml into each sub-location's measureList.
     * Coordinates are kept as relative kx/ky values, not scaled to meters. With withEntries true,
     * each object's entry children are kept as re-serialized XML strings, which saveMeasurements
     * later writes back unchanged.
     */
    public static boolean parseMeasurements(byte[] buffer, Location location, boolean withEntries)
    {        
        if(location == null) return false;
        
        try {
            // Parsing measure.xml
            Element root = null;
            {
                InputStream is = new ByteArrayInputStream(buffer);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(is);
                root = doc.getDocumentElement();
            }
            
            if(!root.getNodeName().equals("Location")) {
                Logger.d(TAG, 1, "Invalid or corrupted map file (no 'Location' element in measure.xml)!");
                return false;
            }
            
            NodeList nodes1 = root.getChildNodes();
            for(int i1 = 0; i1 < nodes1.getLength(); i1++) {
                if(nodes1.item(i1).getNodeType() != Node.ELEMENT_NODE) continue;
                Element elem1 = (Element)nodes1.item(i1);
                if(!elem1.getNodeName().equals("Sublocation")) continue;
                
                int subloc_id = 0;
                try { subloc_id = Integer.parseInt(elem1.getAttribute("id")); } catch(Throwable e) {}
                SubLocation subloc = location.getSubLocation(subloc_id);
                if(subloc == null) continue;
                
                NodeList nodes2 = elem1.getChildNodes();
                for(int i2 = 0; i2 < nodes2.getLength(); i2++) {
                    if(nodes2.item(i2).getNodeType() != Node.ELEMENT_NODE) continue;
                    Element elem2 = (Element)nodes2.item(i2);
                    // Each element child of a matching Sublocation is considered; only point and
                    // beacon elements get past the type test, and the rest are skipped.
                    MeasureObject object = new MeasureObject();
                    
                    // Type: 1 = point, 2 = beacon
                    if(elem2.getNodeName().equals("point")) {
                        object.type = 1;
                    } else if(elem2.getNodeName().equals("beacon")) {
                        object.type = 2;
                    } else continue;
                    
                    object.location = location.id;
                    object.subLocation = subloc.id;
                    object.name = elem2.getAttribute("name");
                    object.uuid = elem2.getAttribute("uuid");
                    object.timeLabel = elem2.getAttribute("timeLabel");
                    
                    // kx and ky stay relative here, unlike in the beacon and venue parsers, so
                    // saveMeasurements can write them back exactly.
                    try { object.kx = Float.parseFloat(elem2.getAttribute("kx")); } catch(Throwable e) {}
                    try { object.ky = Float.parseFloat(elem2.getAttribute("ky")); } catch(Throwable e) {}
                    try { object.id = Integer.parseInt(elem2.getAttribute("id")); } catch(Throwable e) {}
                    try { object.major = Integer.parseInt(elem2.getAttribute("major")); } catch(Throwable e) {}
                    try { object.minor = Integer.parseInt(elem2.getAttribute("minor")); } catch(Throwable e) {}
                    try { object.power = Integer.parseInt(elem2.getAttribute("power")); } catch(Throwable e) {}
                    try { object.quality = Integer.parseInt(elem2.getAttribute("quality")); } catch(Throwable e) {}
                    try { object.duration = Integer.parseInt(elem2.getAttribute("duration")); } catch(Throwable e) {}
                    
                    // Status: 1 = new, 2 = mod, 3 = del
                    if(elem2.getAttribute("status").equals("new")) {
                        object.status = 1;
                    } else if(elem2.getAttribute("status").equals("mod")) {
                        object.status = 2;
                    } else if(elem2.getAttribute("status").equals("del")) {
                        object.status = 3;
                    }
                    
                    if(withEntries) {
                        NodeList nodes3 = elem2.getChildNodes();
                        for(int i3 = 0; i3 < nodes3.getLength(); i3++) {
                            Node node = nodes3.item(i3);
                            if(!node.getNodeName().equals("entry")) continue;

                            // Each entry is rebuilt as a self-closing element from its attributes
                            // alone; its child nodes and text are dropped. For example attributes
                            // a="1" and b="x<y" become <entry a="1" b="x&lt;y"/>.
                            StringBuilder os = new StringBuilder();
                            NamedNodeMap attrs = node.getAttributes();

                            // Serializing all entry attributes
                            os.append("<entry");
                            for(int i5 = 0; i5 < attrs.getLength(); i5++) {
                                Attr attr = (Attr)attrs.item(i5);
                                // Attribute values come back from the DOM unescaped, so they must
                                // be escaped again to keep the stored string valid XML.
                                os.append(" ").append(attr.getName()).append("=\"").append(escapeXml(attr.getValue())).append("\"");
                            }
                            os.append("/>");
                            object.entries.add(os.toString());
                        }
                    }
                    
                    // Objects are appended, so parsing into a Location that already has
                    // measurements adds to the list rather than replacing it.
                    subloc.measureList.add(object);
                    Logger.d(TAG, 2, "Sub-location #" + subloc.id + ": adding measure object '" + object.name + "' (" +
                            object.entries.size() + " entries)");
                }
            }
            return true;
        }
        catch(Throwable e) {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Writes every measure object with a nonzero status into two XML documents: beacons into
     * beacons.xml and points into measure.xml, both stored inside the zip at location.updateFile.
     * If nothing has a status, the update file is deleted instead. The output uses the same
     * element and attribute names that parseMeasurements reads.
     */
    public static boolean saveMeasurements(Location location)
    {
        if(location == null) return false;
        
        StringBuilder beacons = new StringBuilder();
        StringBuilder measure = new StringBuilder();
        
        beacons.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        measure.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        // Locale.ENGLISH keeps the numbers free of locale-specific digits and separators whatever
        // the device locale is.
        beacons.append(String.format(Locale.ENGLISH, "<Location id=\"%d\">\n", location.id));
        measure.append(String.format(Locale.ENGLISH, "<Location id=\"%d\">\n", location.id));
        
        // Counts objects with a nonzero status. An object with a status but a type other than 1 or
        // 2 is counted without writing any element.
        int count = 0;
        for(int i = 0; i < location.subLocations.size(); i++) {
            SubLocation subloc = location.subLocations.get(i);
            // Every sub-location gets an element in both documents, even when it has nothing to
            // write.
            beacons.append(String.format(Locale.ENGLISH, "  <Sublocation id=\"%d\">\n", subloc.id));
            measure.append(String.format(Locale.ENGLISH, "  <Sublocation id=\"%d\">\n", subloc.id));
            
            for(int j = 0; j < subloc.measureList.size(); j++) {
                MeasureObject object = subloc.measureList.get(j);
                if(object.status == 0) continue;
                String status = "";
                // Maps the numeric status back to the attribute values parseMeasurements
                // recognizes; status 1 becomes "new".
                switch(object.status) {
                    case 1: status = "new"; break;
                    case 2: status = "mod"; break;
                    case 3: status = "del"; break;
                }
                count++;
                switch(object.type) {
                    case 1: {
                        Logger.d(TAG, 2, "Save point '" + object.name + "'");
                        measure.append("    <point");
                        measure.append(" name=\"" + escapeXml(String.valueOf(object.name)) + "\"");
                        measure.append(" uuid=\"" + object.uuid + "\"");
                        // Six decimal places with a forced '.' separator; kx 0.25 is written as
                        // kx="0.250000".
                        measure.append(String.format(Locale.ENGLISH, " kx=\"%.6f\"", object.kx));
                        measure.append(String.format(Locale.ENGLISH, " ky=\"%.6f\"", object.ky));
                        measure.append(" quality=\"" + object.quality + "\"");
                        measure.append(" duration=\"" + object.duration + "\"");
                        measure.append(" timeLabel=\"" + object.timeLabel + "\"");
                        // Each saved point records the identity of the device that saved it.
                        measure.append(" deviceId=\"" + ObtebexSDK.getDeviceId() + "\"");
                        measure.append(" deviceModel=\"" + ObtebexSDK.getDeviceModel() + "\"");
                        measure.append(" status=\"" + status + "\"");
                        measure.append(">\n");
                        // Entries were serialized by parseMeasurements and are inserted verbatim,
                        // one per line; the null check allows an object with no entries list.
                        for(int k = 0; object.entries != null && k < object.entries.size(); k++) {
                            measure.append("      "); // indentation
                            measure.append(object.entries.get(k));
                            measure.append("\n");
                        }
                        measure.append("    </point>\n\n");
                        break;
                    }
                    case 2: {
                        Logger.d(TAG, 2, "Save beacon '" + object.name + "'");
                        beacons.append("    <beacon");
                        beacons.append(" id=\"" + object.id + "\"");
                        beacons.append(" name=\"" + escapeXml(String.valueOf(object.name)) + "\"");
                        beacons.append(" uuid=\"" + object.uuid + "\"");
                        beacons.append(" major=\"" + object.major + "\"");
                        beacons.append(" minor=\"" + object.minor + "\"");
                        beacons.append(String.format(Locale.ENGLISH, " kx=\"%.6f\"", object.kx));
                        beacons.append(String.format(Locale.ENGLISH, " ky=\"%.6f\"", object.ky));
                        // A zero power is left out of the beacon element, and parseMeasurements
                        // then leaves the field at its default when reading it back.
                        if(object.power != 0) {
                            beacons.append(" power=\"" + object.power + "\"");
                        }
                        beacons.append(" status=\"" + status + "\"");
                        beacons.append("/>\n");
                        break;
                    }
                }
                
            }
            beacons.append("  </Sublocation>\n");
            measure.append("  </Sublocation>\n");
        }
        beacons.append("</Location>\n");
        measure.append("</Location>\n");
        
        // The || short-circuits, so if writing beacons.xml fails, measure.xml is not attempted.
        // getBytes uses the platform default charset even though the header declares utf-8.
        if(count > 0) {
            // Saving beacons.xml and measure.xml files
            if(NativeUtils.jniZipWriteFile(location.updateFile, "beacons.xml", beacons.toString().getBytes()) < 0 ||
               NativeUtils.jniZipWriteFile(location.updateFile, "measure.xml", measure.toString().getBytes()) < 0) {
                Logger.d(TAG, 1, "Unable to save measurements in " + location.updateFile);
                return false;
            }
        } else {
            // Deleting update file
            File file = new File(location.updateFile);
            // With no changed objects there is nothing to upload, so a stale update file is
            // removed; the result of delete is ignored and the method still returns true.
            if(file.exists()) file.delete();
        }
        return true;
    }

    /**
     * Parses a maps listing (data > maps > item) into one Location.Info per item, reading id,
     * version, title and description from child element text. Returns null on a wrong root or any
     * error, and an empty list when the document has no items, so callers can tell the two cases
     * apart.
     */
    public static List<Location.Info> parseMapsXml(byte[] buffer)
    {
        try {
            // Parsing maps.xml
            List<Location.Info> maps = new ArrayList<Location.Info>();
            {
                Element root = null;
                {
                    InputStream is = new ByteArrayInputStream(buffer);
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(is);
                    root = doc.getDocumentElement();
                }
                
                if(!root.getNodeName().equals("data")) {
                    Logger.d(TAG, 1, "Invalid or corrupted maps.xml (no 'data' element)!");
                    return null;
                }
                
                NodeList nodes1 = root.getChildNodes();
                for(int i1 = 0; i1 < nodes1.getLength(); i1++) {
                    if(!nodes1.item(i1).getNodeName().equals("maps")) continue;
                    Element elem1 = (Element)nodes1.item(i1);
                    NodeList nodes2 = elem1.getChildNodes();
                    
                    for(int i2 = 0; i2 < nodes2.getLength(); i2++) {
                        // Only direct item children of a maps element are read; the name test also
                        // skips text nodes.
                        if(!nodes2.item(i2).getNodeName().equals("item")) continue;
                        Element elem2 = (Element)nodes2.item(i2);
                        Location.Info info = new Location.Info();
                        NodeList nodes3 = elem2.getChildNodes();
                        
                        for(int i3 = 0; i3 < nodes3.getLength(); i3++) {
                            if(nodes3.item(i3).getNodeType() != Node.ELEMENT_NODE) continue;
                            Element elem3 = (Element)nodes3.item(i3);
                            if(elem3.getNodeName().equals("id")) {
                                // A missing or non-numeric id or version keeps the Info default;
                                // such items are still added to the result.
                                try { info.id = Integer.parseInt(elem3.getTextContent()); } catch(Throwable e) {}
                            } else if(elem3.getNodeName().equals("version")) {
                                try { info.version = Integer.parseInt(elem3.getTextContent()); } catch(Throwable e) {}
                            } else if(elem3.getNodeName().equals("title")) {
                                info.name = elem3.getTextContent();
                            } else if(elem3.getNodeName().equals("description")) {
                                info.description = elem3.getTextContent();
                            }
                        }
                        maps.add(info);
                        Logger.d(TAG, 2, "Adding map: [id=" + info.id + ", version=" + info.version +
                              ", name='" + info.name + "']");
                    }
                }
            }
            return maps;
        }
        catch(Throwable e) {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * App configuration keys read from the server JSON. Each key starts with a two-character type
     * code that chooses the JSON getter: "i:" int, "b:" boolean, "s:" string. The text after the
     * code is both the JSON key and the SDK parameter name.
     */
    private static final String[] mAppConfigKeys =
    {
        "b:actions_updates_enabled",
        "i:actions_update_timeout",
        "i:actions_retry_timeout",
        "i:config_update_timeout",
        "i:config_retry_timeout",
        "b:crash_messages_enabled",
        "i:debug_level",
        "b:location_updates_enabled",
        "i:location_update_timeout",
        "i:location_retry_timeout",
        "b:notifications_enabled",
        "i:notifications_timeout",
        "s:post_beacons_url",
        "b:post_beacons_enabled",
        "i:post_beacons_timeout",
        "i:post_beacons_delay",
        "s:post_messages_url",
        "b:post_messages_enabled",
        "i:post_messages_timeout",
        "b:normal__bluetooth_scan_enabled",
        "b:normal__wifi_scan_enabled",
        "b:normal__sensors_enabled",
        "b:normal__gps_enabled",
        "b:scan__bluetooth_scan_enabled",
        "b:scan__wifi_scan_enabled",
        "b:scan__sensors_enabled",
        "b:scan__gps_enabled",
        "b:economic__bluetooth_scan_enabled",
        "b:economic__wifi_scan_enabled",
        "b:economic__sensors_enabled",
        "b:economic__gps_enabled",
        "b:obtebex_service_enabled",
        "i:obtebex_service_wakeup_interval",
        "i:obtebex_service_wakeup_timeout",
        "s:obtebex_service_timetable", // STRING
        "i:advertising__detect_location_timeout",
        "s:advertising__working_timetable"
    };
    
    /**
     * Applies the known keys in mAppConfigKeys from a JSON configuration to the SDK parameters.
     * Keys missing from the JSON are skipped, and keys present in the JSON but not in the table
     * are ignored. A single value of the wrong type is dropped without affecting the rest. Returns
     * false only without an SDK context or when the text is not a JSON object.
     */
    public static boolean parseAppConfig(byte[] buffer)
    {
        Context context = ObtebexSDK.getContext();
        if(context == null) return false;
        // Decoded with the platform default charset; the whole raw text is logged at level 2.
        String text = new String(buffer);
        Logger.d(TAG, 2, "New app config: " + text);
        try {
            JSONObject json = new JSONObject(text);
            for(int i = 0; i < mAppConfigKeys.length; i++) {
                // Splits an entry such as "i:debug_level" into the type code "i:" and the key
                // "debug_level", which is then read with json.getInt.
                String typeKey = mAppConfigKeys[i].substring(0,2);
                String key = mAppConfigKeys[i].substring(2);
                if(!json.has(key)) {
                    continue;
                }
                if(typeKey.equals("i:")) {
                    // A value that cannot be read as the declared type makes the getter throw;
                    // that is swallowed so the remaining keys are still applied.
                    try {ObtebexSDK.setParameter(context, key, json.getInt(key));} catch(Throwable e) {}
                }
                if(typeKey.equals("l:")) {
                    try{ObtebexSDK.setParameter(context, key, json.getLong(key));} catch(Throwable e) {}
                }
                if(typeKey.equals("s:")) {
                    try {ObtebexSDK.setParameter(context, key, json.getString(key));} catch(Throwable e) {}
                }
                if(typeKey.equals("b:")) {
                    try {ObtebexSDK.setParameter(context, key, json.getBoolean(key));} catch(Throwable e) {}
                }
            }
            return true;
        }
        catch(Throwable e) {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }
    
    /**
     * Replaces the five XML special characters with entities for attribute values. The ampersand
     * must be replaced first; otherwise the & inside the entities added by later steps would be
     * escaped again, turning < into &amp;lt;.
     */
    public static String escapeXml(String s)
    {
        return s.replaceAll("&",  "&amp;").
            replaceAll("<",  "&lt;").
            replaceAll(">",  "&gt;").
            replaceAll("'", "&apos;").
            replaceAll("\"", "&quot;");
    }

    /**
     * Reverses escapeXml. Decoding &amp; last keeps literal entity text intact: "&amp;lt;" becomes
     * "&lt;" rather than "<".
     */
    public static String unescapeXml(String s)
    {
        return s.replaceAll("&quot;", "\"").
            replaceAll("&apos;", "'").
            replaceAll("&gt;",   ">").
            replaceAll("&lt;",   "<").
            replaceAll("&amp;",  "&");
    }

    /**
     * Formats len bytes starting at off as two-digit uppercase hex, stopping early at the end of
     * the array. Masking with 255 turns a negative byte such as -1 into FF. For example {0x0A, -1}
     * with ':' gives "0A:FF".
     */
    public static String byteArrayToHex(byte[] array, int off, int len, char sep)
    {
        StringBuilder builder = new StringBuilder(len * 2);
        // A NUL separator means no separator; otherwise each byte is written with a trailing
        // separator, and the last one is removed afterward.
        if(sep != '\0') {
            for(int i = off; i < off + len && i < array.length; i++) {
                String s = String.format("%02X%c", array[i] & 255, sep);
                builder.append(s);
            }
            // The length check keeps an empty range from failing on the delete.
            if(builder.length() > 0) builder.deleteCharAt(builder.length() - 1);
        } else {
            for(int i = off; i < off + len && i < array.length; i++) {
                String s = String.format("%02X", array[i] & 255);
                builder.append(s);
            }
        }
        return builder.toString();
    }

    /**
     * Hex-encodes the whole array; for example {1, 2} with '-' gives "01-02".
     */
    public static String byteArrayToHex(byte[] array, char sep)
    {
        return byteArrayToHex(array, 0, array.length, sep);
    }

    /**
     * Hex-encodes the string's bytes in the platform default charset, so non-ASCII characters can
     * become several hex pairs each.
     */
    public static String stringToHex(String str, char sep)
    {
        return byteArrayToHex(str.getBytes(), sep);
    }
}
