/*
 * Drives the chat list, chats, outbox, people search and message polling under Robolectric. Each
 * test signs in, runs the app's fetching services with runService, taps and types into the
 * screens, then reads the backend's stored messages over HTTP with post() to check statuses and
 * fields. rowTexts lays each list out at phone size and flattens every row's visible texts into "a
 * | b | " strings, which the assertions match with contains or startsWith.
 */
package com.evtelin.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.AppTestBase;
import com.evtelin.R;
import com.evtelin.activity.ChatMessages;
import com.evtelin.activity.ComposeMessage;
import com.evtelin.activity.HomeActivity;
import com.evtelin.activity.OutboxMessages;
import com.evtelin.activity.SearchUserListActivity;
import com.evtelin.activity.UserChatActivity;
import com.evtelin.custom.BottomSheetOnHome;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.service.FetchingCustomObjectsDictionaryData;
import com.evtelin.service.FetchingRoomDictionaryData;
import com.evtelin.service.FetchingTrackedUsers;
import com.evtelin.service.FetchingUserMessages;
import com.evtelin.service.MsgDeliveryStats;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages jobs, each started from the launcher with a signed-in user. */
public class MessagesJobsTest extends AppTestBase {

    @Test
    public void chatListOpensAChatThatMarksReadShowsTheAvatarAndSends() throws Exception {
        ChatMessages list = conversations();
        RecyclerView rows = list.findViewById(R.id.msgRecycler);
        // newest conversation first, both unread
        assertTrue(rowTexts(rows).get(0).contains("Maria Petrova | Lunch at 13:00?"));
        assertTrue(rowTexts(rows).get(1).contains("Reception | Welcome to the office!"));
        // The top conversation shows the unread marker.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.new_msg_status).getVisibility());

        rows.getChildAt(0).performClick();
        waitFor("the chat", () -> shadowOf(list).peekNextStartedActivity() != null);
        UserChatActivity chat = next(list, UserChatActivity.class);
        // The message's stored status is checked right after the chat opens.
        assertEquals("1002", status(chat("42", "43"), "Lunch at 13:00?"));
        RecyclerView bubbles = chat.findViewById(R.id.userChatRecycler);
        // The chat holds one message each way, oldest first.
        waitFor("the messages", () -> rowTexts(bubbles).size() == 2);
        assertTrue(rowTexts(bubbles).get(0).startsWith("Good morning, Maria!"));
        assertTrue(rowTexts(bubbles).get(1).startsWith("Lunch at 13:00?"));
        assertEquals("Maria Petrova", ((TextView) chat.findViewById(R.id.userName)).getText().toString());
        // pictureWidth gives -1 until a bitmap is set, so this waits for the 64-pixel avatar to
        // load.
        waitFor("her avatar", () -> pictureWidth(((ImageView) chat.findViewById(R.id.userProfile)).getDrawable()) == 64);

        type(chat, R.id.userChatInput, "See you there");
        click(chat, R.id.messageSending);
        waitFor("the sent message", () -> rowTexts(bubbles).size() == 3);
        assertTrue(rowTexts(bubbles).get(2).startsWith("See you there"));
        // The message just sent is stored with this status.
        assertEquals("1000", status(chat("42", "43"), "See you there"));

        chat.onBackPressed();
        returnResult(chat, list);
        // After returning, the top row shows the last message sent.
        waitFor("the list again", () -> rowTexts(rows).get(0).contains("Maria Petrova | See you there"));

        // Opening the chat again and leaving it keeps her unread message unread.
        rows.getChildAt(0).performClick();
        UserChatActivity again = next(list, UserChatActivity.class);
        waitFor("the messages", () -> rowTexts(again.findViewById(R.id.userChatRecycler)).size() == 3);
        again.onBackPressed();
        returnResult(again, list);
        waitFor("the list again", () -> rowTexts(rows).size() == 2);
        // The status of the sent message is unchanged by reopening and leaving the chat.
        assertEquals("1000", status(chat("42", "43"), "See you there"));
        // A chat that ends without a result leaves the list open.
        shadowOf(list).receiveResult(again.getIntent(), Activity.RESULT_CANCELED, null);
        // A cancelled result with no intent leaves the list open.
        assertFalse(list.isFinishing());

        // A message from the office's web portal opens read-only.
        waitFor("the list again", () -> rowTexts(rows).size() == 2);
        // Row 1 is the conversation from the web portal.
        rows.getChildAt(1).performClick();
        waitFor("the web chat", () -> shadowOf(list).peekNextStartedActivity() != null);
        UserChatActivity portal = next(list, UserChatActivity.class);
        waitFor("the web message", () -> rowTexts(portal.findViewById(R.id.userChatRecycler)).size() == 1);
        assertEquals("Reception", ((TextView) portal.findViewById(R.id.userName)).getText().toString());
        // The input row is gone, so no reply can be written.
        assertEquals(View.GONE, portal.findViewById(R.id.chatInputLayout).getVisibility());
        // Web messages are read per recipient, here user 42.
        assertEquals("1002", status(web("42"), "Welcome to the office! Your access card is ready at the reception."));
    }

    @Test
    public void aChatOpenedBeforeThePeopleAreLoadedStillSends() throws Exception {
        // loadPeople() is not run, so the chat opens before any people are stored.
        HomeActivity home = signIn("9160000001");
        click(home, R.id.bottom_bar_chat);
        ChatMessages list = next(home, ChatMessages.class);
        RecyclerView rows = list.findViewById(R.id.msgRecycler);
        waitFor("the conversations", () -> rowTexts(rows).size() == 2);
        rows.getChildAt(0).performClick();
        waitFor("the chat", () -> shadowOf(list).peekNextStartedActivity() != null);
        UserChatActivity chat = next(list, UserChatActivity.class);
        type(chat, R.id.userChatInput, "See you there");
        click(chat, R.id.messageSending);
        // The message counts as sent once the backend holds it in the conversation between 42 and
        // 43, whatever its status.
        waitFor("the sent message", () -> status(chat("42", "43"), "See you there") != null);
    }

    @Test
    public void chatListSearchFindsAColleagueWithoutConversationWhoseRefusalIsShown() throws Exception {
        ChatMessages list = conversations();
        RecyclerView rows = list.findViewById(R.id.msgRecycler);
        // This button reveals the search field that filters the list.
        click(list, R.id.searchAndCancel);
        type(list, R.id.messagesWithCounter, "sidor");
        // The filter leaves one row, a colleague with no conversation yet.
        assertEquals(1, rowTexts(rows).size());
        assertTrue(rowTexts(rows).get(0).contains("Pavel Sidorov"));

        rows.getChildAt(0).performClick();
        UserChatActivity chat = next(list, UserChatActivity.class);
        type(chat, R.id.userChatInput, "Hello");
        click(chat, R.id.messageSending);
        // The refusal is looked for among all texts in the chat's window.
        waitFor("the refusal", () -> texts(chat.getWindow().getDecorView()).contains("Pavel Sidorov does not take messages"));
        // Nothing was stored between users 42 and 44.
        assertEquals(0, chat("42", "44").size());
    }

    @Test
    public void outboxListsSentMessagesAndRepliesToTheRecipient() throws Exception {
        HomeActivity home = signIn("9160000001");
        click(home, R.id.bottom_bar_chat);
        ChatMessages list = next(home, ChatMessages.class);
        click(list, R.id.outbox);
        OutboxMessages outbox = next(list, OutboxMessages.class);
        RecyclerView rows = outbox.findViewById(R.id.msgRecycler);
        waitFor("the sent messages", () -> rowTexts(rows).size() == 1);
        assertTrue(rowTexts(rows).get(0).contains("Maria Petrova | Smart Office"));
        View row = rows.getChildAt(0);
        // The outbox row does not show the blue marker.
        assertEquals(View.GONE, row.findViewById(R.id.msg_blue_used).getVisibility());

        row.performClick();
        // A tap expands the row to show the message text and a reply button.
        waitFor("the message text", () -> rowTexts(rows).get(0).contains("Good morning, Maria!"));
        View reply = rows.getChildAt(0).findViewById(R.id.replyIcon);
        assertEquals(View.VISIBLE, reply.getVisibility());
        // performClick returns true only when a click listener ran.
        assertTrue(reply.performClick());
        ComposeMessage compose = next(outbox, ComposeMessage.class);
        type(compose, R.id.message_subject, "Lunch");
        type(compose, R.id.message_text, "Table for two at 13:00");
        click(compose, R.id.send_message);
        // The compose screen finishes once the server has answered.
        waitFor("the answer", () -> compose.isFinishing());
        assertEquals("The message was sent", ShadowToast.getTextOfLatestToast());
        JsonObject sent = last(chat("42", "43"));
        // The backend answers fromId as a string and toId as a number, so each is read in its own
        // type.
        assertEquals("42", sent.get("fromId").getAsString());
        assertEquals(43, sent.get("toId").getAsInt());
        assertEquals("Lunch", sent.get("subject").getAsString());
        assertEquals("Table for two at 13:00", sent.get("text").getAsString());
    }

    @Test
    public void peopleSearchFindsAColleagueAndOpensTheCard() throws Exception {
        HomeActivity home = signIn("9160000001");
        loadPeople();
        runService(FetchingRoomDictionaryData.class, new Intent(app, FetchingRoomDictionaryData.class));
        runService(FetchingCustomObjectsDictionaryData.class, new Intent(app, FetchingCustomObjectsDictionaryData.class));
        waitFor("the rooms and objects", () -> YotaDataBase.getYotaDatabase(app).roomDictionaryDataDao().getRooms().size() > 0
                && YotaDataBase.getYotaDatabase(app).customObjectDictionaryDao().getCustomObjects().size() > 0);
        click(home, R.id.bottom_bar_search);
        SearchUserListActivity search = next(home, SearchUserListActivity.class);
        RecyclerView rows = search.findViewById(R.id.search_users);
        // The search list shows people, custom objects and rooms together: 5 + 3 + 4 = 12 rows.
        waitFor("people, objects and rooms", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5 + 3 + 4);

        // "design" matches the person's job title, not the name.
        type(search, R.id.searchUsers, "design");
        assertEquals(1, rowTexts(rows).size());
        assertTrue(rowTexts(rows).get(0).contains("Maria Petrova | Designer"));
        rows.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        returnResult(search, home);
        // Handing back the result shows the person card over the home screen.
        waitFor("her card", () -> card(home) != null && card(home).isShowing());
        assertTrue(texts(card(home).getWindow().getDecorView()).contains("Maria Petrova | Designer"));
    }

    @Test
    public void pollingShowsTheUnreadBadgeAndMarksTheFirstNewMessageDelivered() throws Exception {
        HomeActivity home = signIn("9160000001");
        // Adds a web message on the backend before the poll; a positive id means it was stored.
        int parcel = backend.addWebMessage("42", "Reception", "Parcel", "A parcel is waiting for you");
        TextView badge = home.findViewById(R.id.bottom_bar_new_message_counter);
        // The badge stays hidden until a poll has run.
        assertEquals(View.GONE, badge.getVisibility());

        runService(FetchingUserMessages.class, new Intent(app, FetchingUserMessages.class));
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        // The poll asks for the delivery service; started() finds that request so it runs with the
        // app's own extras.
        runService(MsgDeliveryStats.class, started(MsgDeliveryStats.class));
        waitFor("the delivery", () -> "1001".equals(status(chat("42", "43"), "Lunch at 13:00?")));
        // The parcel message keeps its status, while the chat message above changes.
        assertEquals("1000", status(web("42"), "A parcel is waiting for you"));
        assertTrue(parcel > 0);

        // The next poll answers the parcel again: the badge still counts two new messages.
        runService(FetchingUserMessages.class, new Intent(app, FetchingUserMessages.class));
        // Waits until this poll has asked for another service, then checks the count has not
        // grown.
        waitFor("the next answer", () -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("2", badge.getText().toString());
    }

    // ---- helpers ----

    /** Signs in, loads the people and opens the chat list once it shows both conversations. */
    private ChatMessages conversations() throws Exception {
        HomeActivity home = signIn("9160000001");
        loadPeople();
        click(home, R.id.bottom_bar_chat);
        ChatMessages list = next(home, ChatMessages.class);
        // Two rows mean both conversations are loaded.
        waitFor("the conversations", () -> rowTexts(list.findViewById(R.id.msgRecycler)).size() == 2);
        return list;
    }

    private void loadPeople() throws Exception {
        runService(FetchingTrackedUsers.class, new Intent(app, FetchingTrackedUsers.class));
        // Any stored user means the people have loaded.
        waitFor("the people", () -> YotaDataBase.getYotaDatabase(app).checkUserResponseDao().getUsers().size() > 0);
    }

    /** The last start of the service the app asked for. */
    private Intent started(Class<?> service) {
        Intent last = null;
        // Drains every queued service start and keeps the last one for the class. Starts read here
        // are consumed, and the test fails if none matched.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) last = intent;
        }
        assertTrue(service.getSimpleName() + " was not started", last != null);
        return last;
    }

    private static void returnResult(Activity from, Activity to) {
        // Robolectric does not pass results back, so the finished screen's code and intent are
        // handed over by hand.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The person card: the sheet the home screen shows over the map. */
    private static Dialog card(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The first added person-card fragment; null while none is shown.
            if (f instanceof BottomSheetOnHome && f.isAdded()) return ((BottomSheetOnHome) f).getDialog();
        }
        return null;
    }

    private static int pictureWidth(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /** The messages the server holds between two people, oldest first. */
    private JsonArray chat(String one, String two) throws Exception {
        // A conversation is asked for by the two people's ids; the answer's userMessages array
        // holds its messages.
        return post("getChatUserMessages", "{\"labelId1\":\"" + one + "\",\"labelId2\":\"" + two + "\"}").getAsJsonArray("userMessages");
    }

    private JsonArray web(String to) throws Exception {
        return post("getWebUserMessages", "{\"labelId\":\"" + to + "\"}").getAsJsonArray("userMessages");
    }

    private JsonObject post(String name, String body) throws Exception {
        // Unlike the meeting tests, these requests carry no authentication header.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + "rest/" + name).openConnection();
        c.setRequestMethod("POST");
        // Needed before getOutputStream, which sends the JSON body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            // The answer must be a JSON object; both helpers above read an array from it.
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static String status(JsonArray messages, String text) {
        for (JsonElement m : messages) {
            // The first message whose text equals the given text decides; null when none does.
            if (m.getAsJsonObject().get("text").getAsString().equals(text)) return m.getAsJsonObject().get("status").getAsString();
        }
        return null;
    }

    private static JsonObject last(JsonArray messages) {
        // The array must not be empty, since index size - 1 is read.
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    /** The texts each shown row of the list shows, laid out as on a phone screen. */
    private static List<String> rowTexts(RecyclerView list) {
        // An exact 1080x1920 layout makes the list create rows without a window; rows that do not
        // fit are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = texts(list.getChildAt(i));
            // Rows with no visible text are left out, so counts reflect shown rows only.
            if (!text.isEmpty()) rows.add(text);
        }
        return rows;
    }

    private static String texts(View view) {
        // A view that is not visible contributes nothing, and neither does anything inside it.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            // Each non-blank text is trimmed and followed by " | ", in depth-first order, so a row
            // showing A then B gives "A | B | ".
            text.append(((TextView) view).getText().toString().trim()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
