/*
 * Stand-in of the app's backend server (the real one can't be had): the office kept in memory,
 * seeded from office.json, and the work behind each POST rest/<name> call. Request and answer
 * shapes follow the app's com.evtelin.server_request classes and what its callers read.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Office {

    static final String OK = "OK";
    static final String SERVER_EXCEPTION = "5001";
    static final String REQUEST_PROCESSING_ERROR = "5003";
    static final String TOKEN_BLOCKED_HARD = "5004";
    static final String TOKEN_NOT_MASTER = "5006";
    static final String WRONG_DPA_VERSION = "5008";
    static final String WRONG_WIFI_SSID = "5010";
    static final String LABEL_IS_BLOCKED = "5011";
    static final String LABEL_IS_NOT_EXISTS = "5012";
    static final String WRONG_SMS_CODE = "5013";

    static final String TYPE_MOBILE = "100";
    static final String TYPE_WEB = "101";
    static final String STATUS_NEW = "1000";
    static final String STATUS_DELIVERED = "1001";
    static final String STATUS_READ = "1002";

    private static final String ALL = "-5000";
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS Z";
    private static final String[] DATE_PATTERNS = {DATE_PATTERN, "yyyy-MM-dd HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final String CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** An answer with ERROR_CODE and RESULT_FAILURE instead of RESULT_SUCCESS. */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---- the seed, as read from office.json ----

    static final class Data {
        String timeZone;
        int hidInvitationLifetimeHours;
        List<Building> buildings;
        List<Floor> floors;
        Map<String, String> deskIcons;
        List<Desk> desks;
        List<Room> rooms;
        List<CustomObject> customObjects;
        List<Person> people;
        List<Beacon> beacons;
        List<SeedAppointment> appointments;
        List<SeedMessage> messages;
        JsonObject settings;
        JsonObject dpa;
    }

    static final class Building {
        int id;
        String name, description;
    }

    static final class Floor {
        int id, buildingId, mapWidth, mapHeight, mapPixelsInMeter;
        String name, floorNumber, description, mapImage, obtebexLocationId, obtebexSublocationId;
    }

    static final class Desk {
        int id, floorMapId, x, y, width, height, tableX, tableY, tableWidth, tableHeight;
        String uniqueCode, name, description;
        int reservedByLabelId;
    }

    static final class Room {
        int id, floorMapId, x, y, width, height;
        String name, description, cateringPhone, wifiPointSsid, wifiPointPassword;
        boolean isBookingAllowed;
    }

    static final class CustomObject {
        int id, floorMapId, x, y;
        String name, description, imageNormal, imageSelected, htmlText;
    }

    static final class Position {
        int floorMapId, x, y, zoneId;
        Date time;
    }

    static final class Person {
        String id, uid, name, post, mail, mainPhone, phones, description, category, avatar, markerName;
        boolean isVisible, isSendingUserMessagesEnabled, blocked, phoneBlocked;
        String dpaAcceptedId;
        Position position;
        String masterToken;
    }

    static final class Beacon {
        String uid, mac;
        int major, minor, floorMapId, x, y;
    }

    static final class SeedAppointment {
        List<Integer> roomIds;
        String organizerId, subject, from, to;
        int dayOffset;
    }

    static final class SeedMessage {
        String type, fromId, fromName, toId, subject, text, status;
        int minutesAgo;
    }

    // ---- state made at run time ----

    static final class Appointment {
        String id, organizerId, subject, body;
        List<Integer> roomIds;
        Date from, to;
    }

    static final class Message {
        int id;
        String type, fromId, fromName, toId, subject, text, priority, status;
        Date created, delivered;
    }

    static final class SmsCode {
        String code;
        Date expires;
    }

    static final class Invitation {
        String code, personId;
        Date created, expires;
    }

    private final Data data;
    private final File imagesDir;
    private final TimeZone timeZone;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Person> people = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, String> lastSmsCodes = new HashMap<>();
    private final List<Appointment> appointments = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final List<JsonObject> positionUploads = new ArrayList<>();
    /** This server's own address for the navigation SDK (settings obtebexServerUrl when the seed leaves it empty). */
    String selfUrl = "";
    private int nextAppointmentId = 1001;
    private int nextMessageId = 1;

    Office(File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        imagesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
        timeZone = TimeZone.getTimeZone(data.timeZone != null ? data.timeZone : "Europe/Moscow");
        Date now = new Date();
        for (Person p : data.people) {
            people.put(p.id, p);
            if (p.position != null) {
                p.position.time = now;
                p.position.zoneId = zoneOf(p.position.floorMapId, p.position.x, p.position.y);
            }
        }
        if (data.appointments != null) {
            for (SeedAppointment s : data.appointments) {
                Appointment a = new Appointment();
                a.id = "APPT-" + nextAppointmentId++;
                a.organizerId = s.organizerId;
                a.subject = s.subject;
                a.roomIds = new ArrayList<>(s.roomIds);
                a.from = dayTime(s.dayOffset, s.from);
                a.to = dayTime(s.dayOffset, s.to);
                appointments.add(a);
            }
        }
        if (data.messages != null) {
            for (SeedMessage s : data.messages) {
                Message m = new Message();
                m.id = nextMessageId++;
                m.type = s.type != null ? s.type : TYPE_MOBILE;
                m.fromId = s.fromId;
                m.fromName = s.fromName;
                m.toId = s.toId;
                m.subject = s.subject;
                m.text = s.text;
                m.priority = "0";
                m.status = s.status != null ? s.status : STATUS_NEW;
                m.created = new Date(now.getTime() - s.minutesAgo * 60000L);
                if (!STATUS_NEW.equals(m.status)) m.delivered = m.created;
                messages.add(m);
            }
        }
    }

    // ---- what tests and the console see ----

    synchronized String lastSmsCode(String phone) {
        return lastSmsCodes.get(digits(phone));
    }

    /** A message as the office's web portal sends it (type 101); the app itself can only read these. */
    synchronized int addWebMessage(String toId, String fromName, String subject, String text) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.type = TYPE_WEB;
        m.fromId = "0";
        m.fromName = fromName;
        m.toId = toId;
        m.subject = subject;
        m.text = text;
        m.priority = "0";
        m.status = STATUS_NEW;
        m.created = new Date();
        messages.add(m);
        return m.id;
    }

    File image(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        File f = new File(imagesDir, name);
        return f.isFile() ? f : null;
    }

    // ---- the rest/ calls ----

    synchronized Map<String, Object> call(String name, JsonObject b, String basicUser) {
        switch (name) {
            case "getSMSUserCode": return getSMSUserCode(b);
            case "checkSMSUserCode": return checkSMSUserCode(b);
            case "createHidInvitationCode": return createHidInvitationCode(b, basicUser);
            case "findEwsFreeRooms": return findEwsFreeRooms(b, basicUser);
            case "putEwsAppointment": return putEwsAppointment(b, basicUser);
            case "getEwsRoomAppointments": return getAppointments(b, basicUser, false);
            case "getEwsUserAppointments": return getAppointments(b, basicUser, true);
            case "cancelEwsAppointment": return cancelEwsAppointment(b, basicUser);
            case "getWorkplacesReserved": return getWorkplacesReserved(b, basicUser);
            case "putObtebexData": return putObtebexData(b, basicUser);
            case "getFloorMapsDictionaryData": return getFloorMaps(b);
            case "getWorkplacesDictionaryData": return getWorkplaces(b, basicUser);
            case "getRoomsDictionaryData": return getRooms(b);
            case "getLabelsDictionaryData": return getLabels(b);
            case "getProcessedLabelsData": return getProcessedLabels(b, basicUser);
            case "putBeaconData": return putBeaconData(b, basicUser);
            case "getCustomObjectsDictionaryData": return getCustomObjects(b);
            case "getSettings": return getSettings();
            case "setWorkplaceReservedState": return reserveWorkplace(b, basicUser);
            case "cancelWorkplaceReserve": return cancelWorkplace(b, basicUser);
            case "getLastDPA": return getLastDPA();
            case "checkLastDPA": return checkLastDPA(b, basicUser);
            case "assignDPA": return assignDPA(b, basicUser);
            case "setTokenMaster": return setTokenMaster(b, basicUser);
            case "addNewUserMessage": return addNewUserMessage(b, basicUser);
            case "getNewUserMessages": return getNewUserMessages(b, basicUser);
            case "getChatUserMessages": return getChatUserMessages(b, basicUser);
            case "getLastUserMessages": return getLastUserMessages(b, basicUser);
            case "getWebUserMessages": return getWebUserMessages(b, basicUser);
            case "setUserMessageDeliveredStatus": return setDelivered(b);
            case "setUserMessageReadStatus": return setRead(b);
            case "getBuildingsDictionaryData": return getBuildings(b);
            default: return null;
        }
    }

    // sign-in

    private Map<String, Object> getSMSUserCode(JsonObject b) {
        Person p = signInPerson(b);
        SmsCode sms = new SmsCode();
        sms.code = String.format(Locale.US, "%04d", random.nextInt(10000));
        sms.expires = new Date(System.currentTimeMillis() + settingInt("smsAuthCodeLifetimeSeconds", 300) * 1000L);
        smsCodes.put(digits(p.mainPhone), sms);
        lastSmsCodes.put(digits(p.mainPhone), sms.code);
        System.out.println("[backend] SMS code for " + p.mainPhone + ": " + sms.code);
        return ok();
    }

    private Map<String, Object> checkSMSUserCode(JsonObject b) {
        Person p = signInPerson(b);
        String code = required(b, "userSMSCode");
        SmsCode sms = smsCodes.get(digits(p.mainPhone));
        if (sms == null || sms.expires.before(new Date())) {
            smsCodes.remove(digits(p.mainPhone));
            throw new ApiError(WRONG_SMS_CODE, "No valid SMS code for this phone (expired or used), request a new one");
        }
        if (!sms.code.equals(code.trim())) throw new ApiError(WRONG_SMS_CODE, "Wrong SMS code");
        smsCodes.remove(digits(p.mainPhone));
        String token = UUID.randomUUID().toString();
        tokens.put(token, p.id);
        if (p.masterToken == null) p.masterToken = token;
        Map<String, Object> m = ok();
        m.putAll(label(p));
        m.put("category", p.category);
        m.put("tokenUUID", token);
        return m;
    }

    private Person signInPerson(JsonObject b) {
        String phone = required(b, "phoneNumber");
        for (Person p : people.values()) {
            if (!digits(phone).isEmpty() && digits(phone).equals(digits(p.mainPhone))) {
                if (p.blocked) throw new ApiError(LABEL_IS_BLOCKED, "The account of " + p.name + " is blocked");
                if (p.phoneBlocked) throw new ApiError(TOKEN_BLOCKED_HARD, "The phone number " + p.mainPhone + " is blocked");
                return p;
            }
        }
        throw new ApiError(LABEL_IS_NOT_EXISTS, "No user with the phone number " + phone);
    }

    private Map<String, Object> setTokenMaster(JsonObject b, String basicUser) {
        String token = required(b, "tokenUUID");
        Person p = requireCaller(b, basicUser);
        String owner = tokens.get(token);
        if (owner == null) tokens.put(token, p.id);
        else if (!owner.equals(p.id)) throw new ApiError(REQUEST_PROCESSING_ERROR, "The device belongs to another user");
        checkWifi(p, b);
        p.masterToken = token;
        return ok();
    }

    // data-protection agreement

    private Map<String, Object> getLastDPA() {
        Map<String, Object> m = ok();
        for (Map.Entry<String, JsonElement> e : data.dpa.entrySet()) m.put(e.getKey(), e.getValue());
        return m;
    }

    private Map<String, Object> checkLastDPA(JsonObject b, String basicUser) {
        checkDpa(labelOrCaller(b, basicUser));
        return ok();
    }

    private Map<String, Object> assignDPA(JsonObject b, String basicUser) {
        Person p = labelOrCaller(b, basicUser);
        String dpaId = required(b, "dpaId");
        if (!dpaId.equals(currentDpaId())) throw new ApiError(WRONG_DPA_VERSION, "The agreement " + dpaId + " is not the current one");
        p.dpaAcceptedId = dpaId;
        return ok();
    }

    private void checkDpa(Person p) {
        if (!currentDpaId().equals(p.dpaAcceptedId)) {
            throw new ApiError(WRONG_DPA_VERSION, p.name + " has not accepted the current personal data agreement");
        }
    }

    private String currentDpaId() {
        return data.dpa.get("id").getAsString();
    }

    // HID mobile access card

    private Map<String, Object> createHidInvitationCode(JsonObject b, String basicUser) {
        Person p = requireCaller(b, basicUser);
        int labelId = optInt(b, "labelId");
        if (labelId != 0 && !String.valueOf(labelId).equals(p.id)) throw new ApiError(REQUEST_PROCESSING_ERROR, "labelId is not the signed-in user");
        checkWifi(p, b);
        checkMaster(p, b);
        Invitation inv = new Invitation();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (i > 0 && i % 4 == 0) code.append('-');
            code.append(CODE_ALPHABET.charAt(random.nextInt(CODE_ALPHABET.length())));
        }
        inv.code = code.toString();
        inv.personId = p.id;
        inv.created = new Date();
        inv.expires = new Date(inv.created.getTime() + data.hidInvitationLifetimeHours * 3600000L);
        invitations.add(inv);
        Map<String, Object> m = ok();
        m.put("invitationCode", inv.code);
        m.put("invitationDateTimeCreated", format(inv.created));
        m.put("invitationDateTimeExpiration", format(inv.expires));
        return m;
    }

    // dictionaries

    private Map<String, Object> getBuildings(JsonObject b) {
        List<Object> list = new ArrayList<>();
        for (Building x : data.buildings) {
            if (!selected(b, x.id)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", x.id);
            m.put("name", x.name);
            m.put("description", x.description);
            list.add(m);
        }
        Map<String, Object> m = ok();
        m.put("buildings", list);
        return m;
    }

    private Map<String, Object> getFloorMaps(JsonObject b) {
        boolean bytes = optBool(b, "imagesByteArrayIncluded");
        List<Object> list = new ArrayList<>();
        for (Floor f : data.floors) {
            if (!selected(b, f.id)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", f.id);
            m.put("buildingId", f.buildingId);
            m.put("name", f.name);
            m.put("floorNumber", f.floorNumber);
            m.put("description", f.description);
            m.put("mapWidth", f.mapWidth);
            m.put("mapHeight", f.mapHeight);
            m.put("mapPixelsInMeter", f.mapPixelsInMeter);
            m.put("mapImageUrl", imageUrl(f.mapImage));
            if (bytes) m.put("mapImageBytes", imageBytes(f.mapImage));
            m.put("obtebexLocationId", f.obtebexLocationId);
            m.put("obtebexSublocationId", f.obtebexSublocationId);
            list.add(m);
        }
        Map<String, Object> m = ok();
        m.put("floorMaps", list);
        return m;
    }

    private Map<String, Object> getWorkplaces(JsonObject b, String basicUser) {
        Person me = caller(b, basicUser);
        boolean bytes = optBool(b, "imagesByteArrayIncluded");
        String free = data.deskIcons.get("free"), mine = data.deskIcons.get("reservedByMe"), taken = data.deskIcons.get("reservedByUser");
        List<Object> list = new ArrayList<>();
        for (Desk d : data.desks) {
            if (!selected(b, d.id)) continue;
            Map<String, Object> m = desk(d, me);
            m.put("x", d.x);
            m.put("y", d.y);
            m.put("width", d.width);
            m.put("height", d.height);
            m.put("tableX", d.tableX);
            m.put("tableY", d.tableY);
            m.put("tableWidth", d.tableWidth);
            m.put("tableHeight", d.tableHeight);
            m.put("imageFreeUrl", imageUrl(free));
            m.put("imageReservedByMeUrl", imageUrl(mine));
            m.put("imageReservedByUserUrl", imageUrl(taken));
            if (bytes) {
                m.put("imageFreeBytes", imageBytes(free));
                m.put("imageReservedByMeBytes", imageBytes(mine));
                m.put("imageReservedByUserBytes", imageBytes(taken));
            }
            list.add(m);
        }
        Map<String, Object> m = ok();
        m.put("workplaces", list);
        return m;
    }

    private Map<String, Object> getRooms(JsonObject b) {
        List<Object> list = new ArrayList<>();
        for (Room r : data.rooms) {
            if (!selected(b, r.id)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r.id);
            m.put("floorMapId", r.floorMapId);
            m.put("name", r.name);
            m.put("description", r.description);
            m.put("x", r.x);
            m.put("y", r.y);
            m.put("width", r.width);
            m.put("height", r.height);
            m.put("cateringPhone", r.cateringPhone);
            m.put("wifiPointSsid", r.wifiPointSsid);
            m.put("wifiPointPassword", r.wifiPointPassword);
            m.put("isBookingAllowed", r.isBookingAllowed);
            list.add(m);
        }
        Map<String, Object> m = ok();
        m.put("rooms", list);
        return m;
    }

    private Map<String, Object> getCustomObjects(JsonObject b) {
        boolean bytes = optBool(b, "imagesByteArrayIncluded"), html = optBool(b, "htmlTextIncluded");
        List<Object> list = new ArrayList<>();
        for (CustomObject o : data.customObjects) {
            if (!selected(b, o.id)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", o.id);
            m.put("floorMapId", o.floorMapId);
            m.put("name", o.name);
            m.put("description", o.description);
            m.put("x", o.x);
            m.put("y", o.y);
            m.put("imageNormalUrl", imageUrl(o.imageNormal));
            m.put("imageSelectedUrl", imageUrl(o.imageSelected));
            if (bytes) {
                m.put("imageNormalBytes", imageBytes(o.imageNormal));
                m.put("imageSelectedBytes", imageBytes(o.imageSelected));
            }
            if (html) m.put("htmlText", o.htmlText);
            list.add(m);
        }
        Map<String, Object> m = ok();
        m.put("customObjects", list);
        return m;
    }

    private Map<String, Object> getLabels(JsonObject b) {
        List<Object> list = new ArrayList<>();
        for (Person p : people.values()) {
            if (selected(b, Integer.parseInt(p.id))) list.add(label(p));
        }
        Map<String, Object> m = ok();
        m.put("trackingLabels", list);
        return m;
    }

    private Map<String, Object> getSettings() {
        Map<String, Object> m = ok();
        for (Map.Entry<String, JsonElement> e : data.settings.entrySet()) m.put(e.getKey(), e.getValue());
        if (settingString("obtebexServerUrl", "").isEmpty()) m.put("obtebexServerUrl", selfUrl);
        return m;
    }

    // desks

    private Map<String, Object> getWorkplacesReserved(JsonObject b, String basicUser) {
        Person me = caller(b, basicUser);
        if (me != null) checkDpa(me);
        List<Object> list = new ArrayList<>();
        for (Desk d : data.desks) {
            if (d.reservedByLabelId != 0) list.add(desk(d, me));
        }
        Map<String, Object> m = ok();
        m.put("workplaces", list);
        return m;
    }

    private Map<String, Object> reserveWorkplace(JsonObject b, String basicUser) {
        Person p = deskRequest(b, basicUser);
        Desk d = deskOf(b);
        int me = Integer.parseInt(p.id);
        if (d.reservedByLabelId == me) return ok();
        if (d.reservedByLabelId != 0) {
            Person other = people.get(String.valueOf(d.reservedByLabelId));
            throw new ApiError(REQUEST_PROCESSING_ERROR, "Workplace " + d.uniqueCode + " is already reserved by " + (other != null ? other.name : "another user"));
        }
        for (Desk other : data.desks) {
            if (other.reservedByLabelId == me) throw new ApiError(REQUEST_PROCESSING_ERROR, "You have already reserved workplace " + other.uniqueCode);
        }
        d.reservedByLabelId = me;
        return ok();
    }

    private Map<String, Object> cancelWorkplace(JsonObject b, String basicUser) {
        Person p = deskRequest(b, basicUser);
        Desk d = deskOf(b);
        if (d.reservedByLabelId != Integer.parseInt(p.id)) throw new ApiError(REQUEST_PROCESSING_ERROR, "Workplace " + d.uniqueCode + " is not reserved by you");
        d.reservedByLabelId = 0;
        return ok();
    }

    private Person deskRequest(JsonObject b, String basicUser) {
        Person p = requireCaller(b, basicUser);
        String by = str(b, "reservedByLabelId");
        if (by != null && !by.isEmpty() && !by.equals(p.id)) throw new ApiError(REQUEST_PROCESSING_ERROR, "reservedByLabelId is not the signed-in user");
        checkWifi(p, b);
        checkMaster(p, b);
        return p;
    }

    private Desk deskOf(JsonObject b) {
        int id = requiredInt(b, "id");
        for (Desk d : data.desks) if (d.id == id) return d;
        throw new ApiError(REQUEST_PROCESSING_ERROR, "No workplace " + id);
    }

    private Map<String, Object> desk(Desk d, Person me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id);
        m.put("floorMapId", String.valueOf(d.floorMapId));
        m.put("uniqueCode", d.uniqueCode);
        m.put("name", d.name);
        m.put("description", d.description);
        m.put("reservedByLabelId", d.reservedByLabelId);
        m.put("reservedWorkPlace", d.reservedByLabelId != 0);
        m.put("isSelf", me != null && d.reservedByLabelId != 0 && String.valueOf(d.reservedByLabelId).equals(me.id));
        return m;
    }

    // meeting rooms

    private Map<String, Object> findEwsFreeRooms(JsonObject b, String basicUser) {
        Person p = requireCaller(b, basicUser);
        checkWifi(p, b);
        Date from = requiredDate(b, "requestDateFrom"), to = requiredDate(b, "requestDateTo");
        if (!from.before(to)) throw new ApiError(REQUEST_PROCESSING_ERROR, "requestDateFrom must be before requestDateTo");
        int buildingId = optInt(b, "requestBuildingId");
        List<Object> own = new ArrayList<>();
        for (Appointment a : sorted(appointments)) {
            if (a.organizerId.equals(p.id) && overlaps(a, from, to)) {
                own.add(appointment(a));
            }
        }
        List<Object> free = new ArrayList<>();
        for (Room r : data.rooms) {
            Floor f = floor(r.floorMapId);
            if (!r.isBookingAllowed || (buildingId > 0 && (f == null || f.buildingId != buildingId)) || busy(r.id, from, to) != null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("roomId", r.id);
            m.put("roomLocation", location(r));
            free.add(m);
        }
        Map<String, Object> m = ok();
        m.put("appointmentsList", own);
        m.put("roomsList", free);
        return m;
    }

    private Map<String, Object> putEwsAppointment(JsonObject b, String basicUser) {
        Person p = requireCaller(b, basicUser);
        checkWifi(p, b);
        Date from = requiredDate(b, "appointmentDateFrom"), to = requiredDate(b, "appointmentDateTo");
        if (!from.before(to)) throw new ApiError(REQUEST_PROCESSING_ERROR, "appointmentDateFrom must be before appointmentDateTo");
        JsonElement ids = b.get("appointmentRoomsList");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) throw new ApiError(REQUEST_PROCESSING_ERROR, "appointmentRoomsList is empty");
        List<Integer> roomIds = new ArrayList<>();
        for (JsonElement e : ids.getAsJsonArray()) {
            Room r = room(e.getAsInt());
            if (r == null) throw new ApiError(REQUEST_PROCESSING_ERROR, "No meeting room " + e.getAsString());
            if (!r.isBookingAllowed) throw new ApiError(REQUEST_PROCESSING_ERROR, "Meeting room " + r.name + " can't be booked");
            Appointment other = busy(r.id, from, to);
            if (other != null) {
                throw new ApiError(REQUEST_PROCESSING_ERROR, "Meeting room " + r.name + " is booked from " + format(other.from) + " till " + format(other.to));
            }
            if (!roomIds.contains(r.id)) roomIds.add(r.id);
        }
        Appointment a = new Appointment();
        a.id = "APPT-" + nextAppointmentId++;
        a.organizerId = p.id;
        String subject = str(b, "appointmentSubject");
        a.subject = subject != null && !subject.trim().isEmpty() ? subject : settingString("ewsAppointmentDefaultSubject", "Meeting");
        a.body = str(b, "appointmentBody");
        a.roomIds = roomIds;
        a.from = from;
        a.to = to;
        appointments.add(a);
        Map<String, Object> m = ok();
        m.put("appointmentEwsId", a.id);
        m.put("appointmentLocationString", locationString(a));
        m.put("appointmentLocationArray", locations(a));
        return m;
    }

    private Map<String, Object> getAppointments(JsonObject b, String basicUser, boolean byUser) {
        Person me = caller(b, basicUser);
        if (me != null) checkWifi(me, b);
        Date from = requiredDate(b, "requestAppointmentDateFrom"), to = requiredDate(b, "requestAppointmentDateTo");
        List<Object> list = new ArrayList<>();
        Map<String, Object> m = ok();
        if (byUser) {
            String userId = str(b, "requestAppointmentUserId");
            if (userId == null || userId.isEmpty()) userId = me != null ? me.id : null;
            if (userId == null || !people.containsKey(userId)) throw new ApiError(REQUEST_PROCESSING_ERROR, "No user " + userId);
            for (Appointment a : sorted(appointments)) {
                if (!a.organizerId.equals(userId) || !overlaps(a, from, to)) continue;
                Map<String, Object> x = appointment(a);
                x.put("appointmentRoomId", String.valueOf(a.roomIds.get(0)));
                list.add(x);
            }
            m.put("appointmentsByUserList", list);
        } else {
            int roomId = requiredInt(b, "requestAppointmentRoomId");
            if (room(roomId) == null) throw new ApiError(REQUEST_PROCESSING_ERROR, "No meeting room " + roomId);
            for (Appointment a : sorted(appointments)) {
                if (a.roomIds.contains(roomId) && overlaps(a, from, to)) list.add(appointment(a));
            }
            m.put("appointmentsByRoomList", list);
        }
        return m;
    }

    private Map<String, Object> cancelEwsAppointment(JsonObject b, String basicUser) {
        Person p = requireCaller(b, basicUser);
        checkWifi(p, b);
        String id = required(b, "appointmentEwsId");
        for (Iterator<Appointment> it = appointments.iterator(); it.hasNext(); ) {
            Appointment a = it.next();
            if (!a.id.equals(id)) continue;
            if (!a.organizerId.equals(p.id)) throw new ApiError(REQUEST_PROCESSING_ERROR, "Only the organizer can cancel the meeting");
            it.remove();
            return ok();
        }
        throw new ApiError(REQUEST_PROCESSING_ERROR, "No appointment " + id);
    }

    private Map<String, Object> appointment(Appointment a) {
        Person organizer = people.get(a.organizerId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("appointmentEwsId", a.id);
        m.put("appointmentDateFrom", format(a.from));
        m.put("appointmentDateTo", format(a.to));
        m.put("appointmentSubject", a.subject);
        m.put("appointmentOrganizerMail", organizer != null ? organizer.mail : "");
        m.put("appointmentLocationString", locationString(a));
        m.put("appointmentLocationArray", locations(a));
        return m;
    }

    private Appointment busy(int roomId, Date from, Date to) {
        for (Appointment a : appointments) if (a.roomIds.contains(roomId) && overlaps(a, from, to)) return a;
        return null;
    }

    private static boolean overlaps(Appointment a, Date from, Date to) {
        return a.from.before(to) && a.to.after(from);
    }

    private static List<Appointment> sorted(List<Appointment> list) {
        List<Appointment> copy = new ArrayList<>(list);
        Collections.sort(copy, new Comparator<Appointment>() {
            @Override
            public int compare(Appointment x, Appointment y) {
                return x.from.compareTo(y.from);
            }
        });
        return copy;
    }

    private List<String> locations(Appointment a) {
        List<String> list = new ArrayList<>();
        for (int id : a.roomIds) {
            Room r = room(id);
            if (r != null) list.add(location(r));
        }
        return list;
    }

    private String locationString(Appointment a) {
        StringBuilder s = new StringBuilder();
        for (String l : locations(a)) s.append(s.length() > 0 ? "; " : "").append(l);
        return s.toString();
    }

    private String location(Room r) {
        Floor f = floor(r.floorMapId);
        return r.name + (f != null ? ", " + f.name : "");
    }

    // positions

    private Map<String, Object> putObtebexData(JsonObject b, String basicUser) {
        Person p = labelOrCaller(b, basicUser);
        int floorId = optInt(b, "floorMapId");
        Floor f = floor(floorId);
        int x = optInt(b, "x"), y = optInt(b, "y");
        if (f == null) {
            String sub = str(b, "obtebexSublocationId");
            for (Floor each : data.floors) if (sub != null && sub.equals(each.obtebexSublocationId)) f = each;
            if (f == null) throw new ApiError(REQUEST_PROCESSING_ERROR, "No floor map " + floorId);
            x = Math.round(optFloat(b, "obtebexMetersX") * f.mapPixelsInMeter);
            y = f.mapHeight - Math.round(optFloat(b, "obtebexMetersY") * f.mapPixelsInMeter);
        }
        record(b);
        place(p, f.id, x, y);
        return ok();
    }

    private Map<String, Object> putBeaconData(JsonObject b, String basicUser) {
        String uid = str(b, "labelUid");
        Person p = uid != null ? byUid(uid) : null;
        if (p == null) p = requireCaller(b, basicUser);
        record(b);
        JsonElement list = b.get("beaconsData");
        Beacon best = null;
        int bestRssi = Integer.MIN_VALUE;
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                Beacon known = beacon(o);
                int rssi = optInt(o, "rssi");
                if (known != null && rssi > bestRssi) {
                    best = known;
                    bestRssi = rssi;
                }
            }
        }
        if (best != null) place(p, best.floorMapId, best.x, best.y);
        return ok();
    }

    private Map<String, Object> getProcessedLabels(JsonObject b, String basicUser) {
        Person me = caller(b, basicUser);
        if (me != null) checkDpa(me);
        List<Object> list = new ArrayList<>();
        for (Person p : people.values()) {
            if (p.position == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", p.id);
            m.put("floorMapId", p.position.floorMapId);
            m.put("x", p.position.x);
            m.put("y", p.position.y);
            m.put("zoneId", p.position.zoneId);
            m.put("processingDateTime", format(p.position.time));
            m.put("isSelf", p == me);
            list.add(m);
        }
        Map<String, Object> m = ok();
        m.put("processedTrackingLabels", list);
        return m;
    }

    private Beacon beacon(JsonObject o) {
        String mac = str(o, "mac"), uid = str(o, "uid");
        int major = optInt(o, "major"), minor = optInt(o, "minor");
        for (Beacon x : data.beacons) {
            if (mac != null && mac.equalsIgnoreCase(x.mac)) return x;
            if (x.major == major && x.minor == minor && (uid == null || uid.isEmpty() || uid.equalsIgnoreCase(x.uid))) return x;
        }
        return null;
    }

    private void place(Person p, int floorId, int x, int y) {
        Position pos = new Position();
        pos.floorMapId = floorId;
        pos.x = x;
        pos.y = y;
        pos.zoneId = zoneOf(floorId, x, y);
        pos.time = new Date();
        p.position = pos;
    }

    private int zoneOf(int floorId, int x, int y) {
        for (Room r : data.rooms) {
            if (r.floorMapId == floorId && x >= r.x && x < r.x + r.width && y >= r.y && y < r.y + r.height) return r.id;
        }
        return 0;
    }

    synchronized List<JsonObject> positionUploads() {
        return new ArrayList<>(positionUploads);
    }

    /** {floorMapId, x, y} of where the office places the person now, or null. */
    synchronized int[] position(String personId) {
        Person p = people.get(personId);
        return p == null || p.position == null ? null : new int[] {p.position.floorMapId, p.position.x, p.position.y};
    }

    // the navigation SDK's server

    /**
     * The location archive the navigation SDK downloads (GET /locations?locationId=N), or null for
     * an unknown location: a zip of config.xml (a sublocation per floor of the location, sized in
     * metres, with its image), beacons.xml (each beacon at its place on its floor as fractions
     * kx, ky of the floor, y up as the SDK counts it), the floor images and version.txt.
     */
    synchronized byte[] locationArchive(String locationId) throws IOException {
        StringBuilder config = new StringBuilder(), beacons = new StringBuilder("<Location>");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Floor f : data.floors) {
            if (locationId == null || !locationId.equals(f.obtebexLocationId)) continue;
            if (config.length() == 0) {
                String name = "";
                for (Building b : data.buildings) if (b.id == f.buildingId) name = b.name;
                config.append("<Location id=\"").append(xml(locationId)).append("\" name=\"").append(xml(name)).append("\">");
            }
            config.append("<Sublocation id=\"").append(xml(f.obtebexSublocationId)).append("\" name=\"").append(xml(f.name)).append("\">")
                    .append("<Files><File type=\"PNG\" name=\"").append(xml(f.mapImage)).append("\"/></Files>")
                    .append(String.format(Locale.US, "<Metrics width_meters=\"%.3f\" height_meters=\"%.3f\"/></Sublocation>",
                            f.mapWidth / (float) f.mapPixelsInMeter, f.mapHeight / (float) f.mapPixelsInMeter));
            beacons.append("<Sublocation id=\"").append(xml(f.obtebexSublocationId)).append("\">");
            for (Beacon b : data.beacons) {
                if (b.floorMapId != f.id) continue;
                beacons.append(String.format(Locale.US, "<beacon id=\"%d\" name=\"%s\" uuid=\"%s\" major=\"%d\" minor=\"%d\" kx=\"%.4f\" ky=\"%.4f\"/>",
                        data.beacons.indexOf(b) + 1, xml(b.mac), xml(b.uid), b.major, b.minor,
                        b.x / (float) f.mapWidth, 1 - b.y / (float) f.mapHeight));
            }
            beacons.append("</Sublocation>");
            File image = image(f.mapImage);
            if (image != null) zipEntry(zip, f.mapImage, Files.readAllBytes(image.toPath()));
        }
        if (config.length() == 0) return null;
        zipEntry(zip, "config.xml", config.append("</Location>").toString().getBytes(StandardCharsets.UTF_8));
        zipEntry(zip, "beacons.xml", beacons.append("</Location>").toString().getBytes(StandardCharsets.UTF_8));
        zipEntry(zip, "version.txt", "1".getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }

    private static void zipEntry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void record(JsonObject upload) {
        positionUploads.add(upload);
        if (positionUploads.size() > 1000) positionUploads.remove(0);
    }

    // messages

    private Map<String, Object> addNewUserMessage(JsonObject b, String basicUser) {
        Person p = requireCaller(b, basicUser);
        String fromId = str(b, "fromId");
        if (fromId != null && !fromId.equals(p.id)) throw new ApiError(REQUEST_PROCESSING_ERROR, "fromId is not the signed-in user");
        checkWifi(p, b);
        checkMaster(p, b);
        Person to = people.get(str(b, "toId"));
        if (to == null) throw new ApiError(REQUEST_PROCESSING_ERROR, "No recipient " + str(b, "toId"));
        if (!p.isSendingUserMessagesEnabled) throw new ApiError(REQUEST_PROCESSING_ERROR, "Messages are switched off for " + p.name);
        if (!to.isSendingUserMessagesEnabled) throw new ApiError(REQUEST_PROCESSING_ERROR, to.name + " does not take messages");
        String text = str(b, "text");
        if (text == null || text.trim().isEmpty()) throw new ApiError(REQUEST_PROCESSING_ERROR, "The message is empty");
        Message m = new Message();
        m.id = nextMessageId++;
        m.type = TYPE_MOBILE;
        m.fromId = p.id;
        m.toId = to.id;
        m.subject = str(b, "subject");
        m.text = text;
        m.priority = str(b, "priority") != null ? str(b, "priority") : "0";
        m.status = STATUS_NEW;
        m.created = new Date();
        messages.add(m);
        Map<String, Object> answer = ok();
        answer.put("id", m.id);
        return answer;
    }

    private Map<String, Object> getNewUserMessages(JsonObject b, String basicUser) {
        String me = ownId(b, "toId", basicUser);
        List<Object> list = new ArrayList<>();
        int unread = 0;
        for (Message m : messages) {
            if (!m.toId.equals(me)) continue;
            if (STATUS_NEW.equals(m.status)) list.add(message(m));
            if (!STATUS_READ.equals(m.status)) unread++;
        }
        Person p = people.get(me);
        Map<String, Object> answer = ok();
        answer.put("userMessages", list);
        answer.put("deliveredMessagesCount", unread);
        answer.put("isChatAllowed", p != null && p.isSendingUserMessagesEnabled);
        return answer;
    }

    private Map<String, Object> getChatUserMessages(JsonObject b, String basicUser) {
        Date from = optDate(b, "dateTimeFrom"), to = optDate(b, "dateTimeTo");
        String one = str(b, "labelId1"), two = str(b, "labelId2");
        boolean pair = one != null && !one.isEmpty() && two != null && !two.isEmpty();
        String me = pair ? null : ownId(b, "toId", basicUser);
        List<Object> list = new ArrayList<>();
        for (Message m : messages) {
            if (!TYPE_MOBILE.equals(m.type) || !inRange(m, from, to)) continue;
            boolean match = pair ? (m.fromId.equals(one) && m.toId.equals(two)) || (m.fromId.equals(two) && m.toId.equals(one))
                    : m.fromId.equals(me) || m.toId.equals(me);
            if (match) list.add(message(m));
        }
        Person a = people.get(pair ? one : me), c = pair ? people.get(two) : a;
        Map<String, Object> answer = ok();
        answer.put("userMessages", list);
        answer.put("isChatAllowed", a != null && c != null && a.isSendingUserMessagesEnabled && c.isSendingUserMessagesEnabled);
        return answer;
    }

    private Map<String, Object> getWebUserMessages(JsonObject b, String basicUser) {
        Date from = optDate(b, "dateTimeFrom"), to = optDate(b, "dateTimeTo");
        String me = ownId(b, "labelId", basicUser);
        List<Object> list = new ArrayList<>();
        for (Message m : messages) {
            if (TYPE_WEB.equals(m.type) && m.toId.equals(me) && inRange(m, from, to)) list.add(message(m));
        }
        Map<String, Object> answer = ok();
        answer.put("userMessages", list);
        answer.put("isChatAllowed", false);
        return answer;
    }

    /** The newest message of each conversation of the user: with each colleague, and from each web sender. */
    private Map<String, Object> getLastUserMessages(JsonObject b, String basicUser) {
        Date from = optDate(b, "dateTimeFrom"), to = optDate(b, "dateTimeTo");
        String me = ownId(b, "toId", basicUser);
        Map<String, Message> mobile = new LinkedHashMap<>(), web = new LinkedHashMap<>();
        for (Message m : messages) {
            if (!inRange(m, from, to)) continue;
            if (TYPE_MOBILE.equals(m.type) && (m.fromId.equals(me) || m.toId.equals(me))) {
                mobile.put(m.fromId.equals(me) ? m.toId : m.fromId, m);
            } else if (TYPE_WEB.equals(m.type) && m.toId.equals(me)) {
                web.put(m.fromId + "/" + m.fromName, m);
            }
        }
        List<Object> mobileList = new ArrayList<>(), webList = new ArrayList<>();
        for (Message m : mobile.values()) mobileList.add(message(m));
        for (Message m : web.values()) webList.add(message(m));
        Map<String, Object> answer = ok();
        answer.put("userMessagesMobile", mobileList);
        answer.put("userMessagesWeb", webList);
        return answer;
    }

    private Map<String, Object> setDelivered(JsonObject b) {
        Message m = messageOf(b);
        if (STATUS_NEW.equals(m.status)) {
            m.status = STATUS_DELIVERED;
            m.delivered = new Date();
        }
        return ok();
    }

    /** Marks the message read, and with it every earlier unread one of the same sender to the same receiver. */
    private Map<String, Object> setRead(JsonObject b) {
        Message read = messageOf(b);
        for (Message m : messages) {
            if (m.type.equals(read.type) && m.fromId.equals(read.fromId) && m.toId.equals(read.toId)
                    && !m.created.after(read.created) && !STATUS_READ.equals(m.status)) {
                m.status = STATUS_READ;
                if (m.delivered == null) m.delivered = new Date();
            }
        }
        Map<String, Object> answer = ok();
        answer.put("id", read.id);
        return answer;
    }

    private Message messageOf(JsonObject b) {
        int id = requiredInt(b, "id");
        for (Message m : messages) if (m.id == id) return m;
        throw new ApiError(REQUEST_PROCESSING_ERROR, "No message " + id);
    }

    private Map<String, Object> message(Message m) {
        Person from = people.get(m.fromId), to = people.get(m.toId);
        Map<String, Object> x = new LinkedHashMap<>();
        x.put("id", String.valueOf(m.id));
        x.put("fromId", m.fromId);
        x.put("toId", Integer.parseInt(m.toId));
        x.put("fromName", TYPE_WEB.equals(m.type) || from == null ? m.fromName : from.name);
        x.put("toName", to != null ? to.name : "");
        x.put("subject", m.subject);
        x.put("text", m.text);
        x.put("priority", m.priority);
        x.put("type", m.type);
        x.put("status", m.status);
        x.put("dateTimeCreated", format(m.created));
        if (m.delivered != null) x.put("dateTimeDelivered", format(m.delivered));
        return x;
    }

    private static boolean inRange(Message m, Date from, Date to) {
        return (from == null || !m.created.before(from)) && (to == null || !m.created.after(to));
    }

    // who is asking

    /** The user of the request: the owner of its tokenUUID, else the Basic user name taken as uid. */
    private Person caller(JsonObject b, String basicUser) {
        String token = str(b, "tokenUUID");
        if (token != null && tokens.containsKey(token)) return people.get(tokens.get(token));
        return basicUser != null ? byUid(basicUser) : null;
    }

    private Person requireCaller(JsonObject b, String basicUser) {
        Person p = caller(b, basicUser);
        if (p == null) {
            int labelId = optInt(b, "labelId");
            p = labelId != 0 ? people.get(String.valueOf(labelId)) : null;
        }
        if (p == null) throw new ApiError(LABEL_IS_NOT_EXISTS, "Unknown user");
        if (p.blocked) throw new ApiError(LABEL_IS_BLOCKED, "The account of " + p.name + " is blocked");
        if (p.phoneBlocked) throw new ApiError(TOKEN_BLOCKED_HARD, "The phone number " + p.mainPhone + " is blocked");
        return p;
    }

    private Person labelOrCaller(JsonObject b, String basicUser) {
        int labelId = optInt(b, "labelId");
        if (labelId == 0) return requireCaller(b, basicUser);
        Person p = people.get(String.valueOf(labelId));
        if (p == null) throw new ApiError(REQUEST_PROCESSING_ERROR, "No user " + labelId);
        return p;
    }

    private String ownId(JsonObject b, String key, String basicUser) {
        String id = str(b, key);
        if (id != null && !id.isEmpty()) return id;
        return requireCaller(b, basicUser).id;
    }

    private Person byUid(String uid) {
        for (Person p : people.values()) if (p.uid.equals(uid)) return p;
        return null;
    }

    /** Category "1" may work from any network; every other category only through the office access points. */
    private void checkWifi(Person p, JsonObject b) {
        String ssid = str(b, "wifiSSID");
        if ("1".equals(p.category) || ssid == null) return;
        ssid = ssid.replace("\"", "").trim();
        if (!ssid.equals(settingString("wifiPoint1SSID", "")) && !ssid.equals(settingString("wifiPoint2SSID", ""))) {
            throw new ApiError(WRONG_WIFI_SSID, "Connect to the office Wi-Fi (" + settingString("wifiPoint1SSID", "") + ")");
        }
    }

    private void checkMaster(Person p, JsonObject b) {
        String token = str(b, "tokenUUID");
        if (token == null || !token.equals(p.masterToken)) {
            throw new ApiError(TOKEN_NOT_MASTER, "This device is not the master device of " + p.name);
        }
    }

    // helpers

    private Map<String, Object> label(Person p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("uid", p.uid);
        m.put("name", p.name);
        m.put("post", p.post);
        m.put("mail", p.mail);
        m.put("phones", p.phones);
        m.put("mainPhone", p.mainPhone);
        m.put("description", p.description);
        m.put("isVisible", p.isVisible);
        m.put("isSendingUserMessagesEnabled", p.isSendingUserMessagesEnabled);
        m.put("avatarImageUrl", p.avatar != null ? imageUrl(p.avatar) : "");
        m.put("markerName", p.markerName);
        return m;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RESULT_SUCCESS", OK);
        return m;
    }

    private Floor floor(int id) {
        for (Floor f : data.floors) if (f.id == id) return f;
        return null;
    }

    private Room room(int id) {
        for (Room r : data.rooms) if (r.id == id) return r;
        return null;
    }

    /** id "-5000" (or none) asks for the whole dictionary, any other id for that one entry. */
    private static boolean selected(JsonObject b, int id) {
        String want = str(b, "id");
        return want == null || want.isEmpty() || want.equals(ALL) || want.equals(String.valueOf(id));
    }

    private static String imageUrl(String file) {
        return "/images/" + file;
    }

    private String imageBytes(String file) {
        File f = image(file);
        try {
            return f == null ? null : Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    private String settingString(String key, String fallback) {
        JsonElement e = data.settings.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    private int settingInt(String key, int fallback) {
        try {
            return Integer.parseInt(settingString(key, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String required(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) throw new ApiError(REQUEST_PROCESSING_ERROR, key + " is missing");
        return s;
    }

    private static int requiredInt(JsonObject o, String key) {
        String s = required(o, key);
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(REQUEST_PROCESSING_ERROR, "Wrong " + key + ": " + s);
        }
    }

    private static int optInt(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.trim().isEmpty() ? 0 : requiredInt(o, key);
    }

    private static float optFloat(JsonObject o, String key) {
        try {
            String s = str(o, key);
            return s == null ? 0f : Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(REQUEST_PROCESSING_ERROR, "Wrong " + key);
        }
    }

    private static boolean optBool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key));
    }

    private Date requiredDate(JsonObject o, String key) {
        return parse(required(o, key), key);
    }

    private Date optDate(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.trim().isEmpty() ? null : parse(s, key);
    }

    private Date parse(String s, String key) {
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setTimeZone(timeZone);
            f.setLenient(false);
            try {
                return f.parse(s.trim());
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        throw new ApiError(REQUEST_PROCESSING_ERROR, "Wrong date in " + key + ": " + s + " (expected " + DATE_PATTERN + ")");
    }

    String format(Date d) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        f.setTimeZone(timeZone);
        return f.format(d);
    }

    private Date dayTime(int dayOffset, String hhmm) {
        Calendar c = Calendar.getInstance(timeZone);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.split(":")[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.split(":")[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
