/*
 * Retrofit interface declaring the server's REST calls. Each method POSTs to one path under rest/
 * and passes its first argument verbatim as the Authorization header. Every method except
 * getSettings and getLastDPA sends its second argument, serialized by the configured converter, as
 * the body. A method only builds a Call; nothing is sent until the Call is executed, as
 * CommunicationLink.getResponse does synchronously. Nine calls answer with OTPResponse, and
 * several request types serve more than one path.
 */
package com.evtelin.retrofit.service;

import com.evtelin.roomdatabase.tables.ObtebexBeacons;
import com.evtelin.server_request.BookRoomResponse;
import com.evtelin.server_request.CancelRoomRequest;
import com.evtelin.server_request.CheckSMSRequest;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.CustomObjectsDictionaryResponse;
import com.evtelin.server_request.DPADocResponse;
import com.evtelin.server_request.FloorRequest;
import com.evtelin.server_request.FloorResponse;
import com.evtelin.server_request.GetAllMessageRequest;
import com.evtelin.server_request.GetMessageRequest;
import com.evtelin.server_request.GetReservedEWSRoomRequest;
import com.evtelin.server_request.HIDInvitationRequest;
import com.evtelin.server_request.HIDInvitationResponse;
import com.evtelin.server_request.MessageResponse;
import com.evtelin.server_request.ObtebexPutDataResponse;
import com.evtelin.server_request.OTPRequest;
import com.evtelin.server_request.OTPResponse;
import com.evtelin.server_request.ProcessedUserResponse;
import com.evtelin.server_request.PutBeaconsRequest;
import com.evtelin.server_request.ReadMessageResponse;
import com.evtelin.server_request.ReservedEWSRooms;
import com.evtelin.server_request.ReservedWorkPlaceResponse;
import com.evtelin.server_request.RoomBookRequest;
import com.evtelin.server_request.RoomDictionaryResponse;
import com.evtelin.server_request.SendMessageRequest;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.server_request.TrackingUsersRequest;
import com.evtelin.server_request.TrackingUsersResponse;
import com.evtelin.server_request.UserMessagesResponse;
import com.evtelin.server_request.UserMessagesResponseAll;
import com.evtelin.server_request.WorkPlaceBookingRequest;
import com.evtelin.server_request.WorkPlaceResponse;
import com.evtelin.server_request.buildingapi.BuildingApiRequest;
import com.evtelin.server_request.buildingapi.BuildingApiResponse;
import com.evtelin.server_request.meetingroomsearch.MeetingRoomResponse;
import com.evtelin.server_request.meetingroomsearch.MeetingRoomSearchRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface SmartOfficeService {

    /**
     * Used by CommunicationLink.actionOTP with a fixed Basic value.
     */
    @POST("rest/getSMSUserCode")
    Call<OTPResponse> otp(@Header("Authorization") String Authorization, @Body OTPRequest otpRequest);

    /**
     * Used by CommunicationLink.checkSMS; sendMsg and makeMasterUser parse Preference.getUserData
     * as this same CheckSMSResponse type to get the uid for their header.
     */
    @POST("rest/checkSMSUserCode")
    Call<CheckSMSResponse> checkSMS(@Header("Authorization") String Authorization, @Body CheckSMSRequest otpRequest);

    /**
     * Of the four calls taking HIDInvitationRequest, only this one answers with
     * HIDInvitationResponse; checkLastDPA, assignDPA and setTokenMaster answer with OTPResponse.
     */
    @POST("rest/createHidInvitationCode")
    Call<HIDInvitationResponse> createHIDInvitationCode(@Header("Authorization") String Authorization, @Body HIDInvitationRequest hidInvitationRequest);

    /**
     * Request and response types for the free-room search come from the meetingroomsearch package.
     */
    @POST("rest/findEwsFreeRooms")
    Call<MeetingRoomResponse> findEwsFreeRooms(@Header("Authorization") String Authorization, @Body MeetingRoomSearchRequest meetingRoomSearchRequest);

    @POST("rest/putEwsAppointment")
    Call<BookRoomResponse> bookRoom(@Header("Authorization") String Authorization, @Body RoomBookRequest roomBookRequest);

    /**
     * This call and getReservedRoomUserDictionary share request and response types and differ only
     * in path: room appointments versus user appointments.
     */
    @POST("rest/getEwsRoomAppointments")
    Call<ReservedEWSRooms> getReservedRoomDictionary(@Header("Authorization") String Authorization, @Body GetReservedEWSRoomRequest getReservedRoomRequest);

    @POST("rest/getEwsUserAppointments")
    Call<ReservedEWSRooms> getReservedRoomUserDictionary(@Header("Authorization") String Authorization, @Body GetReservedEWSRoomRequest getReservedRoomRequest);

    /**
     * Cancels with a CancelRoomRequest but answers with the shared OTPResponse type rather than a
     * booking type.
     */
    @POST("rest/cancelEwsAppointment")
    Call<OTPResponse> cancelRoom(@Header("Authorization") String Authorization, @Body CancelRoomRequest cancelRoomRequest);

    /**
     * FloorRequest is the body of seven calls here, from this one through the dictionary calls to
     * the message status calls setDeliveredMsg and setReadMessage.
     */
    @POST("rest/getWorkplacesReserved")
    Call<ReservedWorkPlaceResponse> getReservedWorkPlace(@Header("Authorization") String Authorization, @Body FloorRequest floorRequest);

    /**
     * The body is ObtebexBeacons from the roomdatabase tables package, a stored table type
     * serialized directly rather than a server_request class.
     */
    @POST("rest/putObtebexData")
    Call<ObtebexPutDataResponse> putObtebexData(@Header("Authorization") String Authorization, @Body ObtebexBeacons beaconsRequest);

    @POST("rest/getFloorMapsDictionaryData")
    Call<FloorResponse> floorData(@Header("Authorization") String Authorization, @Body FloorRequest floorRequest);

    @POST("rest/getWorkplacesDictionaryData")
    Call<WorkPlaceResponse> getChairsData(@Header("Authorization") String Authorization, @Body FloorRequest floorRequest);

    @POST("rest/getRoomsDictionaryData")
    Call<RoomDictionaryResponse> getRoomDictionary(@Header("Authorization") String Authorization, @Body FloorRequest floorRequest);

    /**
     * This call and getProcessedUsers both take TrackingUsersRequest but parse different replies:
     * the labels dictionary as TrackingUsersResponse and processed labels as
     * ProcessedUserResponse.
     */
    @POST("rest/getLabelsDictionaryData")
    Call<TrackingUsersResponse> getTrackedUsers(@Header("Authorization") String Authorization, @Body TrackingUsersRequest trackingUsersRequest);

    @POST("rest/getProcessedLabelsData")
    Call<ProcessedUserResponse> getProcessedUsers(@Header("Authorization") String Authorization, @Body TrackingUsersRequest trackingUsersRequest);

    /**
     * Posts a PutBeaconsRequest to putBeaconData; the reply is parsed as OTPResponse.
     */
    @POST("rest/putBeaconData")
    Call<OTPResponse> getBeaconsResponse(@Header("Authorization") String Authorization, @Body PutBeaconsRequest putBeaconsRequest);

    @POST("rest/getCustomObjectsDictionaryData")
    Call<CustomObjectsDictionaryResponse> getCustomObjectDictionary(@Header("Authorization") String Authorization, @Body FloorRequest floorRequest);

    @POST("rest/getSettings")
    Call<SettingResponse> getSettings(@Header("Authorization") String Authorization);

    /**
     * setBooking and cancelBooking share WorkPlaceBookingRequest and OTPResponse and differ only
     * in path.
     */
    @POST("rest/setWorkplaceReservedState")
    Call<OTPResponse> setBooking(@Header("Authorization") String Authorization, @Body WorkPlaceBookingRequest workPlaceBookingRequest);

    @POST("rest/cancelWorkplaceReserve")
    Call<OTPResponse> cancelBooking(@Header("Authorization") String Authorization, @Body WorkPlaceBookingRequest workPlaceBookingRequest);

    /**
     * No body; the DPA document comes back as DPADocResponse, while checkLastDPA and assignDPA
     * below send HIDInvitationRequest and answer with OTPResponse.
     */
    @POST("rest/getLastDPA")
    Call<DPADocResponse> getLastDPA(@Header("Authorization") String Authorization );

    @POST("rest/checkLastDPA")
    Call<OTPResponse> checkLastDPA(@Header("Authorization") String Authorization,@Body HIDInvitationRequest hidInvitationRequest);

    @POST("rest/assignDPA")
    Call<OTPResponse> assignDPA(@Header("Authorization") String Authorization,@Body HIDInvitationRequest hidInvitationRequest);

    /**
     * Called by CommunicationLink.makeMasterUser with either the uid-derived Basic header or the
     * fixed one.
     */
    @POST("rest/setTokenMaster")
    Call<OTPResponse> setTokenMaster(@Header("Authorization") String Authorization,@Body HIDInvitationRequest hidInvitationRequest);

    /**
     * Called by CommunicationLink.sendMsg, whose header follows the same rule as makeMasterUser.
     */
    @POST("rest/addNewUserMessage")
    Call<MessageResponse> sendMessage(@Header("Authorization") String Authorization,@Body SendMessageRequest sendMessageRequest);

    @POST("rest/getNewUserMessages")
    Call<UserMessagesResponse> getUserMessages(@Header("Authorization") String Authorization,@Body GetMessageRequest getMessageRequest);

    /**
     * getAllUserMessages, getLastUserMessages and getWebChatMessages all take
     * GetAllMessageRequest; only getLastUserMessages parses its reply as UserMessagesResponseAll.
     */
    @POST("rest/getChatUserMessages")
    Call<UserMessagesResponse> getAllUserMessages(@Header("Authorization") String Authorization,@Body GetAllMessageRequest getAllMessageRequest);

    @POST("rest/getLastUserMessages")
    Call<UserMessagesResponseAll> getLastUserMessages(@Header("Authorization") String Authorization,@Body GetAllMessageRequest getAllMessageRequest);

    @POST("rest/getWebUserMessages")
    Call<UserMessagesResponse> getWebChatMessages(@Header("Authorization") String Authorization,@Body GetAllMessageRequest getAllMessageRequest);

    /**
     * The delivered and read status calls both take FloorRequest but answer with different types,
     * OTPResponse and ReadMessageResponse.
     */
    @POST("rest/setUserMessageDeliveredStatus")
    Call<OTPResponse> setDeliveredMsg(@Header("Authorization") String Authorization,@Body FloorRequest floorRequest);

    @POST("rest/setUserMessageReadStatus")
    Call<ReadMessageResponse> setReadMessage(@Header("Authorization") String Authorization,@Body FloorRequest floorRequest);

    /**
     * Building request and response types come from the buildingapi package.
     */
    @POST("rest/getBuildingsDictionaryData")
    Call<BuildingApiResponse> getBuildings(@Header("Authorization") String Authorization,@Body BuildingApiRequest buildingApiRequest);

}
