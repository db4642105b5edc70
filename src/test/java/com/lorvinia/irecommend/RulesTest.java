/*
 * Unit checks of the helpers that the screens rely on: Parser for each JSON answer shape, DbUtil's
 * stored user and credentials, and Utils' distance, e-mail and text helpers, plus Base64Coder. The
 * JSON constants use unquoted keys and single quotes, which org.json's lenient reader accepts, and
 * they are nested inside one another to build the larger answers. Distance checks read the user
 * position held by UserInfoSingleton, so the third test sets it first.
 */
package com.lorvinia.irecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvinia.irecommend.api.Parser;
import com.lorvinia.irecommend.db.DbUtil;
import com.lorvinia.irecommend.followers.Follower;
import com.lorvinia.irecommend.offers.OfferResponse;
import com.lorvinia.irecommend.places.PlacesByPositionResponse;
import com.lorvinia.irecommend.recommendations.RecommendSimpleElement;
import com.lorvinia.irecommend.userinfo.UserInfo;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;
import com.lorvinia.irecommend.userinfo.ranking.Ranking;
import com.lorvinia.irecommend.utils.Base64Coder;
import com.lorvinia.irecommend.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: parsing each answer shape, the stored user, distances, mails and Base64. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static final String USER = "{user_id:'u3',name:'Marta',surname:'Ruiz',avatar_url:'0'}";
	private static final String RECOMMENDATION = "{recommendation_id:'r7',name:'Asado',tags:'asador',image_url:true,"
			+ "rerecommendation:true,place:{id:'p1',name:'Casa Lucio',address:'Cava Baja 35',lat:40.41,lng:-3.70},user:" + USER + "}";
	private static final String PLACE = "{place_id:'p1',name:'Casa Lucio',lat:40.41,lng:-3.70,address:'Cava Baja 35',url:'',"
			+ "tags:'asador',category_id:'2',favorite:'T',phone:'913653252',distance:'1500',offer_count:2,bookable:'t'}";

	@Test
	public void parserReadsRecommendationsFollowersRankingPlacesAndOffers() throws Exception {
		List<RecommendSimpleElement> list = Parser.getRecommendations(
				"{recommendations:{recommendations_count:1,recommendations_list:[" + RECOMMENDATION + "]}}").getRecommendations_list();
		assertEquals(1, list.size());
		RecommendSimpleElement r = list.get(0);
		assertEquals(Arrays.asList("r7", "Asado", "Casa Lucio", "Marta"),
				Arrays.asList(r.getRecommendation_id(), r.getName(), r.getPlace().getName(), r.getUser().getName()));
		assertTrue(r.isImage_url() && r.isRerecomendation());
		// Input that is not JSON yields an empty list rather than an exception.
		assertEquals(0, Parser.getRecommendations("not json").getRecommendations_list().size());

		Follower follower = Parser.getFollower("{follower:{is_follower:true,recommends_count:1,recommends:" + RECOMMENDATION + ",user:" + USER + "}}");
		assertTrue(follower.is_Follower());
		assertEquals("Asado", follower.getRecommends().getName());
		// When the recommends key is absent, the follower still carries a recommendation, with an
		// empty name, so callers need not check for null.
		Follower quiet = Parser.getFollower("{follower:{is_follower:false,recommends_count:0,user:" + USER + "}}");
		assertEquals("", quiet.getRecommends().getName());
		assertEquals("Ruiz", quiet.getUser().getSurname());

		Ranking ranking = Parser.getRanking("{ranking:{guru_list:[{value:5,user:" + USER + "}],expert_list:[]}}");
		// One guru and no experts give three entries: a first entry whose user id is "x", the guru
		// with value 5, and an entry named "Expert" even with expert_list empty.
		assertEquals(3, ranking.getList().size());
		assertEquals("x", ranking.getList().get(0).getUser().getUser_id());
		assertEquals(5, ranking.getList().get(1).getValue());
		assertEquals("Expert", ranking.getList().get(2).getUser().getName());

		PlacesByPositionResponse place = Parser.populatePlaces("{places:[" + PLACE + "]}").get(0);
		// favorite 'T' and bookable 't' both read as true. The distance is stored already
		// formatted by getParseDistance.
		assertTrue(place.getFavorite() && place.isBookable());
		assertEquals(Utils.getParseDistance(1500), place.getDistance());

		String offer = "{offer_id:'o1',name:'Menú',description:'d',value:'15',start_date:100,end_date:'null',favorite:'f',"
				+ "category_id:'2',place:" + PLACE + ",requires_booking:'f',provider:{banner_url:'',max_discount:0,name:'P',"
				+ "provider_id:'p',small_banner_url:'',supports:[],terms:''},advertiser_name:'P',advertiser_banner_url:'',"
				+ "conditions:'',back_image:'',background_color:'',coupon_type:'',redemption_code:'',redemption_image:'',"
				+ "redemption_text:'',redemption_code_image:'',front_image:''}";
		// With end_date given as the text 'null', the parsed end date takes start_date's value,
		// 100. Category '2' picks the restaurant icon.
		OfferResponse parsed = Parser.populateOffer(new JSONObject(offer));
		assertEquals(100, parsed.getEnd_date());
		assertEquals(R.drawable.ico_restaurante, parsed.getIcoResource());
		assertEquals("Casa Lucio", parsed.getPlace().getName());
	}

	@Test
	public void storedUserAndCredentialsRoundTripAndAreReplaced() {
		UserInfo user = Parser.getUserInfo("{token:'t',user_id:'u1',name:'Ana',surname:'García',avatar:'0',user_type:'us',"
				+ "birthdate:'1985-04-12',gender:'f'}");
		user.setLat(40.4168);
		user.setLng(-3.7038);
		DbUtil db = new DbUtil(RuntimeEnvironment.getApplication());
		db.open();
		// A fresh database has neither record. Inserting a second user or second credentials
		// replaces the first, so reads return the last values written, and delete clears both.
		assertFalse(db.isUserInfo() || db.isCredentials());
		db.insertUserInfo(new UserInfo());
		db.insertUserInfo(user);
		db.insertCredentials("old@example.com", "x");
		db.insertCredentials("ana@example.com", "secreto1");
		UserInfo stored = db.getUserInfo();
		assertEquals(Arrays.asList("t", "u1", "Ana", "García", "0", "us", "1985-04-12", "f"), Arrays.asList(stored.getToken(),
				stored.getUser_id(), stored.getName(), stored.getSurname(), stored.getAvatar(), stored.getUser_type(), stored.getDate(), stored.getGender()));
		assertEquals(-3.7038, stored.getLng(), 1e-9);
		assertEquals("ana@example.com", db.getEmail());
		assertEquals("secreto1", db.getPassword());
		db.delete();
		assertFalse(db.isUserInfo() || db.isCredentials());
		assertEquals("", db.getEmail());
		db.close();
	}

	@Test
	public void distancesMailsTextAndBase64() {
		UserInfo here = new UserInfo();
		here.setLat(40.4168);
		here.setLng(-3.7038);
		UserInfoSingleton.setUserInfo(here);
		// Distances are in metres from the singleton's position. A 0.0099 degree drop in latitude
		// at the same longitude is about 1100 m, and the tolerance of 10 allows for the earth
		// radius used.
		assertEquals(0, Utils.calculateDistance(40.4168, -3.7038), 0.01);
		assertEquals(1100, Utils.calculateDistance(40.4069, -3.7038), 10);
		// Below 1000 the text is whole metres with "m". From 1000 it is kilometres with one
		// decimal, whose separator depends on locale, hence the regex.
		assertEquals("999 m", Utils.getParseDistance(999));
		assertTrue(Utils.getParseDistance(1500).matches("1[.,]5 km"));

		assertTrue(Utils.validateEmail("ana.garcia@example.com"));
		// Rejected: no @, nothing after @, a domain without a dot, a space in the local part, and
		// the empty string.
		for (String bad : new String[] { "ana", "ana@", "ana@example", "a b@example.com", "" })
			assertFalse(bad, Utils.validateEmail(bad));

		assertEquals("café y ñoquis", Utils.UTF8("café y ñoquis"));
		// UTF8 leaves correct text unchanged, and turns text whose UTF-8 bytes were read as
		// single-byte characters back into the intended word.
		assertEquals("café", Utils.UTF8("cafÃ©"));

		assertEquals("SG9sYSwgY2Fmw6k=", new String(Base64Coder.encode("Hola, café".getBytes(java.nio.charset.StandardCharsets.UTF_8))));
		// Encoding no bytes gives an empty result rather than padding.
		assertEquals("", new String(Base64Coder.encode(new byte[0])));
	}
}
