/*
 * Checks that a create-account request, framed the way the client sends it, can be unframed the
 * way the server reads it. The request wraps one CreateUserAccountDto holding credentials,
 * profile, public profile and a verification token. The test turns it into a SendMessage buffer,
 * reads the header and then the body, and parses the body as JSON. It then checks the message type
 * and the nested fields the server depends on.
 */
package com.obletor.app.netcomm.client.request;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obletor.core.dto.account.CreateUserAccountDto;
import com.obletor.core.dto.account.UserCredentialsDto;
import com.obletor.core.dto.account.UserProfileDto;
import com.obletor.core.dto.account.UserPublicProfileDto;
import com.obletor.core.dto.account.VerificationTokenDto;
import com.obletor.core.netcomm.msg.MessageHeader;
import com.obletor.core.netcomm.msg.SendMessage;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CreateAccountRequestTest {

    @Test
    void createAccountRequestEncodesToTheFieldsTheServerReads() {
        CreateAccountRequest request = CreateAccountRequest.builder()
            .requestDto(CreateUserAccountDto.builder()
                .userCredentials(UserCredentialsDto.builder().userId("u1").password("hashed").build())
                .profile(UserProfileDto.builder().userId("u1").username("sam").name("Sam").email("sam@mail.test").build())
                .publicProfile(UserPublicProfileDto.builder().userId("u1").name("Sam").build())
                .verificationToken(VerificationTokenDto.builder()
                    .requestId("r1").tokenId("sam@mail.test").tokenValue("123456").build())
                .build())
            .build();

        // framed as ServerHostHttpClient sends it, read back as the server reads the frame
        ByteBuffer frame = SendMessage.createSendMessage()
            .type(request.getMessageType()).dto(request.getRequestDto()).build().getMessageBuffer();
        // The leading int is read from the frame and handed to getHeader along with the buffer.
        // The body read that follows relies on getHeader leaving the buffer positioned at the
        // start of the body.
        MessageHeader header = MessageHeader.getHeader(frame, frame.getInt());
        // The header's body length sizes the array, so get reads exactly the body bytes and no
        // trailing data.
        byte[] body = new byte[header.getBodyLength()];
        frame.get(body);
        // The body is UTF-8 JSON whose top-level keys match the DTO's field names:
        // userCredentials, profile, publicProfile and verificationToken.
        JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();

        // The message type travels in the header as a string, not in the JSON body.
        assertEquals("CREATE_USER_ACCOUNT", header.getType());
        assertEquals("u1", json.getAsJsonObject("userCredentials").get("userId").getAsString());
        assertEquals("hashed", json.getAsJsonObject("userCredentials").get("password").getAsString());
        JsonObject profile = json.getAsJsonObject("profile");
        assertEquals("sam", profile.get("username").getAsString());
        assertEquals("sam@mail.test", profile.get("email").getAsString());
        assertEquals("Sam", json.getAsJsonObject("publicProfile").get("name").getAsString());
        JsonObject token = json.getAsJsonObject("verificationToken");
        assertEquals("r1", token.get("requestId").getAsString());
        assertEquals("123456", token.get("tokenValue").getAsString());
    }
}
