/*
 * Feeds hand-written JSON and XML bodies to each parser in the parser package and asserts the
 * fields it fills, including what it returns when part of a body has the wrong shape or is
 * missing. JSON bodies are written with single quotes and turned into strict JSON by the helper j,
 * so FRIEND and GROUP can be nested inside larger bodies by plain concatenation. Each test method
 * covers a family of parsers: user and friend profiles, groups, messages, and the remaining
 * single-purpose parsers. The XML, upload, rcode and web-title parsers take a stream or raw text
 * instead of a JSONObject.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.ResDescription;
import com.obteria.macyandlarry.entity.SnSendmessagelog;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.Version;
import com.obteria.macyandlarry.entity.WebTitleParamsEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The first-commit parsers on bodies shaped as the stand-in server (stubs/server/standin/Api.java) sends them. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * One profile object reused as a bare friend, a wrapped profile, a group member and a list
     * entry; every value is a string, and children_account is what the friend parsers expose as
     * children account or student number.
     */
    private static final String FRIEND = "{'id':'u2','name':'p_wang','user_type':'1','real_name':'王芳','nick_name':'芳',"
            + "'sex':'0','mobile':'13800000002','sign':'hi','school_id':'s1','children_account':'S001'}";
    /**
     * A group body with FRIEND as its only member, so the group parsers can be checked down to a
     * member's fields; name and set_name differ so a test can tell which one a parser reads.
     */
    private static final String GROUP = "{'id':'g1','name':'一年级1班','set_name':'1班','creator_id':'u1','members_count':'1',"
            + "'save':'1','group_type':'GG','school_id':'s1','class_id':'c1','grade_id':'1','teacher_in_charge':'u1',"
            + "'yjt_group_id':'y1','members':[" + FRIEND + "]}";

    /**
     * Turns every single quote into a double quote before parsing, so bodies need no escaping
     * inside Java strings; a nested JSON string is written with backslash-quote, which becomes an
     * escaped double quote inside the outer value.
     */
    private static JSONObject j(String s) throws Exception {
        return new JSONObject(s.replace('\'', '"'));
    }

    @Test
    public void usersAndProfiles() throws Exception {
        // FRIEND has exactly one closing brace, so replacing it appends permission_level as one
        // extra field; the empty yjt response expected below shows a field absent from the body
        // reads as an empty string, not null.
        User user = new UserParser().parseUser(j("{'profile':" + FRIEND.replace("}", ",'permission_level':'3'}") + "}"));
        assertEquals("u2", user.getUserId());
        assertEquals("1", user.getType());
        assertEquals("王芳", user.getRealName());
        assertEquals("芳", user.getNickName());
        assertEquals("3", user.getPermissionLevel());
        assertEquals("", user.getYjt_response());
        // a profile that is no object: the User exists but stays empty; no profile at all gives null
        assertNull(new UserParser().parseUser(j("{'profile':'x'}")).getUserId());
        assertNull(new UserParser().parseUser(j("{'error':{'code':404}}")));

        // bare and wrapped profiles read the same; a non-object profile gives null
        for (String body : new String[]{FRIEND, "{'profile':" + FRIEND + "}"}) {
            Friend f = new FriendParser().parseFriend(j(body));
            assertEquals("u2", f.getUserId());
            assertEquals("p_wang", f.getRegisterName());
            assertEquals("S001", f.getChildren_account());
            // A missing header image reads as an empty string from this parser.
            assertEquals("", f.getHeader_image_url());
        }
        assertNull(new FriendParser().parseFriend(j("{'profile':'x'}")));
        // FriendParser2 reads children_account into the student number; a body without it still
        // yields a Friend, with that field null rather than empty.
        Friend f2 = new FriendParser2().parseFriend(j("{'profile':" + FRIEND + "}"));
        assertEquals("S001", f2.getStudent_number());
        assertEquals("13800000002", f2.getMobile());
        assertNull(new FriendParser2().parseFriend(j("{'id':'u3'}")).getStudent_number());
        assertNull(new FriendParser2().parseFriend(j("{'profile':'x'}")));

        // one bad entry stops the list, keeping the earlier ones
        Group<Friend> profiles = new UsersProfileParser().parseUsersProfile(j("{'users_profile':[" + FRIEND + ",'x'," + FRIEND + "]}"));
        // The entries are FRIEND, the string 'x', FRIEND: the string at index 1 ends the loop, so
        // one Friend comes back and the second FRIEND is never reached.
        assertEquals(1, profiles.size());
        // Without a users_profile key the result is null, not an empty group.
        assertNull(new UsersProfileParser().parseUsersProfile(j("{'friends':[]}")));

        // data wins over friends
        Group<Friend> friends = new FriendsParser().parseFriends(j("{'friends':[" + FRIEND + "],'data':[{'id':'u5'},{'id':'u6'}]}"));
        // Two, not one: the two id-only entries under data are the result, and the FRIEND under
        // friends is dropped.
        assertEquals(2, friends.size());
        assertEquals("u5", friends.get(0).getUserId());
        // With neither friends nor data present the result is null.
        assertNull(new FriendsParser().parseFriends(j("{'users_profile':[]}")));

        // The result is a group of groups, with normal friends in the first inner group, hence the
        // double cast to reach the Friend.
        Group<?> all = new FriendListParser().parseFriendList(j("{'normal_friends':[" + FRIEND + "]}"));
        assertEquals(1, all.size());
        assertEquals("王芳", ((Friend) ((Group<?>) all.get(0)).get(0)).getRealName());
        // Without normal_friends the first inner group still exists and is empty, rather than the
        // outer result being null.
        assertTrue(((Group<?>) new FriendListParser().parseFriendList(j("{'groups':[]}")).get(0)).isEmpty());
    }

    @Test
    public void groups() throws Exception {
        FriendGroup info = new GroupInfoParser().parseGroupInfo(j(GROUP));
        assertEquals("g1", info.getGroupId());
        // This parser reads set_name and maps group_type to the user type; FriendGroupParser below
        // reads name as the group name instead.
        assertEquals("1班", info.getSetName());
        assertEquals("GG", info.getUserType());
        assertEquals("u1", info.teacher_in_charge);
        assertEquals("王芳", info.getFriends().get(0).getRealName());
        assertEquals("", info.getHeaderImageUrl());
        // members that are no list leave the fields read so far and no friends
        FriendGroup bad = new GroupInfoParser().parseGroupInfo(j("{'id':'g2','members':'x'}"));
        assertEquals("g2", bad.getGroupId());
        assertNull(bad.getFriends());

        FriendGroup group = new FriendGroupParser().parseFriendGroup(j(GROUP));
        assertEquals("一年级1班", group.getGroupName());
        assertEquals("c1", group.getClass_id());
        assertEquals(1, group.getFriends().size());
        // Unlike GroupInfoParser, which gives an empty string, this parser leaves an absent header
        // image null.
        assertNull(group.getHeaderImageUrl());
        assertNull(new FriendGroupParser().parseFriendGroup(j("{'id':'g2','members':'x'}")).getFriends());

        // The groups array must sit inside a groups_profile object; the same array at the top
        // level gives null.
        Group<FriendGroup> profile = new GroupsProfileParser().parseGroupsProfile(j("{'groups_profile':{'groups':[" + GROUP + "]}}"));
        assertEquals("y1", profile.get(0).yjt_group_id);
        assertNull(new GroupsProfileParser().parseGroupsProfile(j("{'groups':[" + GROUP + "]}")));

        FriendGroupListParser listParser = new FriendGroupListParser();
        // The second entry carries only an id and is still kept, so entries are not dropped for
        // missing fields.
        Group<FriendGroup> list = listParser.parseGroups(j("{'groups':[" + GROUP + ",{'id':'g2'}]}"));
        assertEquals("g2", list.get(1).getGroupId());
        // A body with no groups key returns the very same Group instance as the earlier call,
        // which is why the same listParser is reused.
        assertSame(list, listParser.parseGroups(j("{'status':{}}")));
        // On a fresh parser a groups value that is not an array gives null.
        assertNull(new FriendGroupListParser().parseGroups(j("{'groups':'x'}")));
    }

    @Test
    public void messages() throws Exception {
        // A person-to-person chat message whose text shows which list a list parser picked.
        String p2p = "{'message_id':'m1','sender_id':'u1','receiver_id':'u2','receiver_type':'0','message_type':'1',"
                + "'text':'你好','created_at':'2020-01-02 03:04:05'}";
        // A group picture message: picture is itself a JSON object encoded as a string, parsed a
        // second time to get the two image URLs.
        String pic = "{'message_id':'m2','sender_id':'u1','receiver_type':'0','group_id':'g1','message_type':'2','text':'',"
                + "'picture':'{\\'thumb_image_url\\':\\'/t.jpg\\',\\'source_image_url\\':\\'/s.jpg\\'}','audio':'/a.amr','created_at':'t2'}";
        Message m = new MessageParser().parseMessage(j(pic));
        // The body sends receiver_type 0 with a group_id and the parsed message reports 1; both
        // type fields come out as ints.
        assertEquals(1, m.receiver_type);
        assertEquals("g1", m.group_id);
        assertEquals(2, m.message_type);
        assertEquals("/t.jpg", m.thumb_image_url);
        assertEquals("/s.jpg", m.source_image_url);
        assertEquals("/a.amr", m.audio_path);
        assertEquals("t2", m.created_at);
        // a picture that is no JSON stops the read: text kept, audio and time lost
        Message broken = new MessageParser().parseMessage(j("{'text':'x','picture':'nope','audio':'/a.amr','created_at':'t'}"));
        assertEquals("x", broken.content);
        assertNull(broken.audio_path);
        assertNull(broken.created_at);

        // p2p messages when there are some, else the group list
        Group<Message> list = new MessageListParser().parseMessages(j("{'p2p_message_sync_at':'5','p2p_messages':[" + p2p + "],"
                + "'group_messages':[" + pic + "]}"));
        // The p2p sync stamp is kept on the returned group as its f sync value.
        assertEquals("5", list.getF_sync());
        // The group_messages in the same body are ignored: the first entry is the p2p text.
        assertEquals("你好", list.get(0).content);
        list = new MessageListParser().parseMessages(j("{'p2p_messages':[],'group_message_sync_at':'7','group_messages':[" + pic + "]}"));
        // The group stamp goes to g sync instead.
        assertEquals("7", list.getG_sync());
        assertEquals("m2", list.get(0).message_id);
        // A p2p_messages value that is not an array gives null instead of falling back to the
        // group list.
        assertNull(new MessageListParser().parseMessages(j("{'p2p_messages':'x'}")));

        Group<Group<Message>> sync = new MessageSyncParser().parseMessageSync(j("{'p2p_message_sync_at':'5','p2p_messages':[" + p2p + "],"
                + "'group_message_sync_at':'7','group_messages':[" + pic + "," + p2p + "]}"));
        // Both lists come back, p2p first, each inner group tagged with its own sync stamp as its
        // type; the group list holds both entries, so entry kinds are not filtered.
        assertEquals(2, sync.size());
        assertEquals("5", sync.get(0).getType());
        assertEquals(2, sync.get(1).size());
        assertEquals("7", sync.get(1).getType());
        sync = new MessageSyncParser().parseMessageSync(j("{'p2p_messages':[" + p2p + "],'group_messages':'x'}"));
        // A non-array group_messages drops only that inner group, leaving the p2p one.
        assertEquals(1, sync.size());

        // content is a JSON array string; entries without content are skipped, a non-array content ends the list
        String content = "[{\\'schoolId\\':\\'s1\\',\\'title\\':\\'通知\\'}]";
        // Of four entries one survives: 12 has content, 13 has none and is skipped, 14's content
        // 'x' is no array and ends the list, so 15 is never read.
        Group<SnSendmessagelog> pub = new PublicMessageParser().parsePublicMessages(j("{'public_no_message_sync_at':'9',"
                + "'public_no_messages':[{'message_id':12,'sender_id':'u9','created_at':'2020-01-02 03:04:05','content':'" + content + "'},"
                + "{'message_id':13},{'message_id':14,'content':'x'},{'message_id':15,'content':'" + content + "'}]}"));
        assertEquals("9", pub.getPublic_message_sync_at());
        assertEquals(1, pub.size());
        SnSendmessagelog log = pub.get(0);
        // message_id is a JSON number here and reads back as the int 12; schoolId comes from
        // inside the content array.
        assertEquals(12, log.getMessageId());
        assertEquals("s1", log.getSchoolId());
        assertEquals("u9", log.getSenderId());
        // The hour is checked in the default time zone, so it matches only if created_at is read
        // as local time.
        Calendar at = Calendar.getInstance();
        at.setTime(log.getCreateTime());
        assertEquals(2020, at.get(Calendar.YEAR));
        assertEquals(3, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void theRest() throws Exception {
        CodeMessage ok = new CodeMessageParser().parseCodeMessage(j("{'status':{'code':'0','message':'成功'}}"));
        assertEquals("0", ok.getCode());
        assertEquals("成功", ok.getMessage());
        // A non-object status still yields a CodeMessage with a null code, while a body with no
        // status at all gives null.
        assertNull(new CodeMessageParser().parseCodeMessage(j("{'status':'x'}")).getCode());
        assertNull(new CodeMessageParser().parseCodeMessage(j("{'error':{'code':404}}")));

        // The fields map crosswise: the token becomes the message and the app identifier the code.
        CodeMessage token = new DeviceTokenParser().parseDeviceToken(j("{'device_token':'tok','app_identifier':'app'}"));
        assertEquals("tok", token.getMessage());
        assertEquals("app", token.getCode());
        // A null body returns null instead of throwing.
        assertNull(new DeviceTokenParser().parseDeviceToken(null));

        // rsType comes out as an int; markup or empty input gives null instead of an exception.
        assertEquals(2, new RcodeParser().parse("{\"rcode\":\"R1\",\"rsType\":2}").rsType);
        assertEquals("R1", new RcodeParser().parse("{\"rcode\":\"R1\"}").rcode);
        assertNull(new RcodeParser().parse("<html>"));
        assertNull(new RcodeParser().parse(""));

        // Each bodList becomes one entry of res_list in document order, even one carrying only
        // file_id.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VCOM><RCode>R1</RCode><RTitle>认识数字</RTitle>"
                + "<bodLists><bodList><file_id>f1</file_id><file_name>第一课</file_name><path>/v/1.mp4</path></bodList>"
                + "<bodList><file_id>f2</file_id></bodList></bodLists></VCOM>";
        // parseStream returns a general type, hence the cast.
        ResDescription res = (ResDescription) new ResDescriptionParser().parseStream(stream(xml));
        assertEquals("R1", res.RCode);
        assertEquals("认识数字", res.RTitle);
        assertEquals(2, res.res_list.size());
        assertEquals("/v/1.mp4", res.res_list.get(0).path);
        assertEquals("f2", res.res_list.get(1).file_id);
        // An errorCode body still yields a ResDescription, only one without content or RCode,
        // while an HTML page gives null.
        ResDescription missing = new ResDescriptionParser().parseXml(stream("<VCOM><errorCode>1</errorCode>"
                + "<errorMessage>资源不存在</errorMessage></VCOM>"));
        assertFalse(missing.hasContent());
        assertNull(missing.RCode);
        assertNull(new ResDescriptionParser().parseXml(stream("<html><body>502</body></html>")));

        // Only the first rtnArray entry is used; the second, with a null studyStage, changes none
        // of the fields checked.
        StudentInfo student = new StudentInfoParser().parseStudentInfo(j("{'result':1,'rtnArray':[{'student':{'studentNumber':'S001',"
                + "'studentAccount':'A1','gradeCode':'3','cardType':'1','patCard':'P1','concatNumber':'138'},"
                + "'studyStage':{'studyStageCode':'2','studyStageName':'小学'}},{'student':{'studentAccount':'A2'},'studyStage':null}]}"));
        assertEquals("S001", student.studentNumber);
        assertEquals("S001", student.studentAccount);
        assertEquals("小学", student.studyStageName);
        assertEquals("", student.gradeCode);
        // With result 0 nothing is read, not even the error text.
        StudentInfo none = new StudentInfoParser().parseStudentInfo(j("{'result':0,'error':'e','rtnArray':[{'student':{'studentNumber':'S1'}}]}"));
        assertNull(none.getError());
        assertNull(none.studentNumber);
        // With result 1 but a non-array rtnArray, the error text is kept and the student fields
        // stay null.
        StudentInfo bad = new StudentInfoParser().parseStudentInfo(j("{'result':1,'error':'无学生','rtnArray':'x'}"));
        assertEquals("无学生", bad.getError());
        assertNull(bad.studentNumber);

        // Takes raw text; issuc comes back as an int, and non-JSON input gives null.
        assertEquals("http://h/cache/1/a.jpg", new UploadResultParser().parseUploadResult("{\"issuc\":1,\"filename\":\"http://h/cache/1/a.jpg\",\"msg\":\"\"}").filename);
        assertEquals(0, new UploadResultParser().parseUploadResult("{\"issuc\":0,\"filename\":\"\",\"msg\":\"没有文件\"}").issuc);
        assertNull(new UploadResultParser().parseUploadResult("<html>"));

        // Fields come from inside profile: a non-object profile yields an empty Version and a
        // missing profile gives null, the same pattern as UserParser.
        Version version = new VersionParser().parseVersion(j("{'profile':{'id':'v1','platform':'android','version':'2.1',"
                + "'download_url':'/d.apk','must_update':'1'}}"));
        assertEquals("2.1", version.getVersion());
        assertEquals("/d.apk", version.getDownloadUrl());
        assertEquals("1", version.getMustUpdate());
        assertNull(new VersionParser().parseVersion(j("{'profile':'x'}")).getVersion());
        assertNull(new VersionParser().parseVersion(j("{'error':{'code':404}}")));

        // RightItem is a nested object; an absent ImageUrl reads as empty, a non-object RightItem
        // leaves getRightItem null, and malformed JSON gives null for the whole result.
        WebTitleParamsEntity web = new WebTitleParamsParser().parseWebTitleParams("{\"url\":\"/h\",\"title\":\"作业\","
                + "\"RightItem\":{\"ItemTitle\":\"分享\",\"ItemUrl\":\"/s\"}}");
        assertEquals("作业", web.title);
        assertEquals("分享", web.getRightItem().ItemTitle);
        assertEquals("", web.getRightItem().ImageUrl);
        assertNull(new WebTitleParamsParser().parseWebTitleParams("{\"title\":\"t\",\"RightItem\":\"x\"}").getRightItem());
        assertNull(new WebTitleParamsParser().parseWebTitleParams("{bad"));
    }

    /**
     * UTF-8 matches the encoding the XML declares, so its Chinese text survives the round trip.
     */
    private static ByteArrayInputStream stream(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }
}
