/*
 * Turns JSON response text into the app's model objects using org.json. Each static method creates
 * an empty model object and fills it from named keys. On a JSONException it returns the partly
 * filled object instead of throwing: most methods log the message with Utils.Log, two print the
 * stack trace, and populateOffers ignores the error. Nested values are read as text with getString
 * and passed to another parse method, which parses them again. Lists are built item by item,
 * either into an ArrayList or into the list held by a Recommendations or Ranking container.
 */
package com.lorvinia.irecommend.api;

import com.lorvinia.irecommend.followers.Follower;
import com.lorvinia.irecommend.offers.OfferResponse;
import com.lorvinia.irecommend.offers.ProviderResponse;
import com.lorvinia.irecommend.places.PlacesByPositionResponse;
import com.lorvinia.irecommend.recommendations.ImageRecommend;
import com.lorvinia.irecommend.recommendations.PlaceElement;
import com.lorvinia.irecommend.recommendations.RecommendSimpleElement;
import com.lorvinia.irecommend.recommendations.Recommendations;
import com.lorvinia.irecommend.recommendations.TagElement;
import com.lorvinia.irecommend.recommendations.UserElement;
import com.lorvinia.irecommend.recommendations.questions.QuestionElement;
import com.lorvinia.irecommend.userinfo.UserInfo;
import com.lorvinia.irecommend.userinfo.ranking.Ranking;
import com.lorvinia.irecommend.userinfo.ranking.RankingElement;
import com.lorvinia.irecommend.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields, so its methods share no state and can be called in any order.
 */
public class Parser {

	/**
	 * Expects an object whose "recommendations" object holds a "recommendations_list" array. Each
	 * item catches its own errors in getRecommendSimpleElement, so a bad item is added half-filled
	 * and the loop continues. Only a missing outer key or array aborts the whole parse. Unlike
	 * getSimpleRecommendations, this method never sets the count.
	 */
	public static Recommendations getRecommendations(String object) {
		Recommendations rec = new Recommendations();
		try {
			JSONObject json = new JSONObject(object);
			json = json.getJSONObject("recommendations");
			JSONArray array = json.getJSONArray("recommendations_list");
			for (int i = 0; i < array.length(); i++) {
				rec.getRecommendations_list().add(getRecommendSimpleElement(array.getString(i)));
			}
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return rec;
	}
	
	/**
	 * Reads the count before the list. If "recommendations_count" is missing, the exception is
	 * thrown before the list is reached, so the result comes back with an empty list.
	 */
	public static Recommendations getSimpleRecommendations(String object) {
		Recommendations rec = new Recommendations();
		try {
			JSONObject json = new JSONObject(object);
			json = json.getJSONObject("recommendations");
			rec.setRecommendations_count(json.getInt("recommendations_count"));
			JSONArray array = json.getJSONArray("recommendations_list");
			for (int i = 0; i < array.length(); i++) {
				rec.getRecommendations_list().add(getRecommendSimpleElement(array.getString(i)));
			}
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return rec;
	}
	
	public static TagElement getTagElement(String object) {
		TagElement element = new TagElement();
		try {
			JSONObject json = new JSONObject(object);
			element.setName(json.getString("name"));
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return element;
	}
	
	/**
	 * The image id comes from the "recommendation_id" key, not from a key named "id".
	 */
	public static ImageRecommend getImageRecommend(String object) {
		ImageRecommend image = new ImageRecommend();
		try {
			JSONObject json = new JSONObject(object);
			image.setId(json.getString("recommendation_id")); 
			image.setUrl(json.getString("url"));
		} catch (JSONException e){
			Utils.Log(e.getMessage());
		}
		return image;
	}
	
	/**
	 * Unwraps the "recommendation" key and hands its text to getRecommendSimpleElement. If the
	 * wrapper key is missing, the empty element built here is returned and the error goes to
	 * printStackTrace rather than Utils.Log.
	 */
	public static RecommendSimpleElement getRecommendationDetail(String object) {
		RecommendSimpleElement element = new RecommendSimpleElement();
		try {
			JSONObject json = new JSONObject(object);
			element = getRecommendSimpleElement(json.getString("recommendation"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return element;
	}
	
	/**
	 * Setters run in order, and the first missing key skips the rest. For example, a missing
	 * "place" leaves place, user, tags and rerecommendation unset, while image_url, name and id
	 * are already set. "image_url" is read as a boolean, and "tags" is stored as raw text.
	 */
	public static RecommendSimpleElement getRecommendSimpleElement(String object) {
		RecommendSimpleElement element = new RecommendSimpleElement();
		try {
			JSONObject json = new JSONObject(object);
			element.setImage_url(json.getBoolean("image_url"));
			element.setName(json.getString("name"));
			element.setRecommendation_id(json.getString("recommendation_id"));
			element.setPlace(getPlaceElement(json.getString("place")));
			element.setUser(getUserElement(json.getString("user")));
			element.setTags(json.getString("tags"));
			element.setRerecomendation(json.getBoolean("rerecommendation"));
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return element;
	}
	
	/**
	 * Each question is added only after all three of its fields are set. A bad question stops the
	 * loop: earlier questions are kept, and the bad one and every later one are dropped.
	 */
	public static ArrayList<QuestionElement> getQuestions(String object) {
		ArrayList<QuestionElement> result = new ArrayList<QuestionElement>();
		try {
			JSONObject json = new JSONObject(object);
			JSONArray array = json.getJSONArray("questions");
			for(int i = 0; i < array.length(); i++) {
				QuestionElement question = new QuestionElement();
				JSONObject obj = array.getJSONObject(i);
				question.setId(obj.getLong("id"));
				question.setQuestion(obj.getString("question"));
				question.setUser(getUserElement(obj.getString("user")));
				result.add(question);
			}
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return result;
	}
	
	public static PlaceElement getPlaceElement(String object) {
		PlaceElement element = new PlaceElement();
		try {
			JSONObject json = new JSONObject(object);
			element.setId(json.getString("id"));
			element.setName(json.getString("name"));
			element.setAddress(json.getString("address"));
			element.setLat(json.getDouble("lat"));
			element.setLng(json.getDouble("lng"));
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return element;
	}
	
	/**
	 * The user_id log line runs only when all four keys were found, because any missing key jumps
	 * to the catch first.
	 */
	public static UserElement getUserElement(String object) {
		UserElement element = new UserElement();
		try {
			JSONObject json = new JSONObject(object);
			element.setAvatar_url(json.getString("avatar_url"));
			element.setName(json.getString("name"));
			element.setUser_id(json.getString("user_id"));
			element.setSurname(json.getString("surname"));
			Utils.Log(json.getString("user_id") + " USER!!!!!!!!!!");
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return element;
	}
	
	/**
	 * Same fields as getPeopleMe plus "token". "birthdate" is stored through setDate.
	 */
	public static UserInfo getUserInfo(String object) {
		UserInfo element = new UserInfo();
		try {
			JSONObject json = new JSONObject(object);
			element.setToken(json.getString("token"));
			element.setUser_id(json.getString("user_id"));
			element.setName(json.getString("name"));
			element.setSurname(json.getString("surname"));
			element.setAvatar(json.getString("avatar"));
			element.setUser_type(json.getString("user_type"));
			element.setDate(json.getString("birthdate"));
			element.setGender(json.getString("gender"));
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return element;
	}
	
	/**
	 * Reads the user fields of getUserInfo but not "token", so the token is left at the UserInfo
	 * default.
	 */
	public static UserInfo getPeopleMe(String object) {
		UserInfo element = new UserInfo();
		try {
			JSONObject json = new JSONObject(object);
			element.setUser_id(json.getString("user_id"));
			element.setName(json.getString("name"));
			element.setSurname(json.getString("surname"));
			element.setAvatar(json.getString("avatar"));
			element.setUser_type(json.getString("user_type"));
			element.setDate(json.getString("birthdate"));
			element.setGender(json.getString("gender"));
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return element;
	}
	
	
	/**
	 * Builds one list in a fixed order: the Guru header, the guru_list entries, the Expert header,
	 * then the expert_list entries. For example, 2 gurus and 1 expert give 5 entries. Header
	 * entries carry no value. If guru_list is missing, the list holds only the Guru header.
	 */
	public static Ranking getRanking(String object) {
		Ranking result = new Ranking();
		try {
			JSONObject json = new JSONObject(object);
			json = json.getJSONObject("ranking");
			// Placeholder entry with user id "x" acts as the section header for the list that follows
			UserElement element = new UserElement();
			element.setName("Guru");
			element.setUser_id("x");
			RankingElement e = new RankingElement();
			e.setUser(element);
			result.getList().add(e);
			JSONArray array = json.getJSONArray("guru_list");
			for (int i = 0; i < array.length(); i++) {
				result.getList().add(getRankingElement(array.getString(i)));
			}
			// New UserElement and RankingElement instances are needed here. The Guru header is
			// already in the list, so calling setName on the same object would rename it to
			// Expert.
			element = new UserElement();
			element.setName("Expert");
			element.setUser_id("x");
			e = new RankingElement();
			e.setUser(element);
			result.getList().add(e);
			array = json.getJSONArray("expert_list");
			for (int i = 0; i < array.length(); i++) {
				result.getList().add(getRankingElement(array.getString(i)));
			}
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Items are read as objects and turned back into text with toString, because getUserElement
	 * only accepts a string.
	 */
	public static ArrayList<UserElement> getExperts(String object) {
		ArrayList<UserElement> result = new ArrayList<UserElement>();
		try {
			JSONObject json = new JSONObject(object);
			JSONArray array = json.getJSONArray("experts");
			for (int i = 0; i < array.length(); i++) {
				result.add(getUserElement(array.getJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return result;
	}
	
	public static ArrayList<UserElement> getFollowers(String object) {
		ArrayList<UserElement> result = new ArrayList<UserElement>();
		try {
			JSONObject json = new JSONObject(object);
			JSONArray array = json.getJSONArray("followers");
			for (int i = 0; i < array.length(); i++) {
				result.add(getUserElement(array.getJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Uses getRankingElementWV, so friend entries have no value set. Unlike getRanking, no header
	 * entries are added.
	 */
	public static Ranking getFriends(String object) {
		Ranking result = new Ranking();
		try {
			JSONObject json = new JSONObject(object);
			json = json.getJSONObject("friends");
			JSONArray array = json.getJSONArray("friends_list");
			for (int i = 0; i < array.length(); i++) {				
				result.getList().add(getRankingElementWV(array.getString(i)));
			}
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return result;
	}
	
	/**
	 * The value is read as an int before the user. If "value" is missing, neither the value nor
	 * the user is set and the name log is skipped.
	 */
	public static RankingElement getRankingElement(String object) {
		RankingElement element = new RankingElement();
		try {
			JSONObject json = new JSONObject(object);
			element.setValue(json.getInt("value"));
			element.setUser(getUserElement(json.getString("user")));
			Utils.Log(element.getUser().getName());
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return element;
	}
	
	/**
	 * Same as getRankingElement except that no "value" key is read.
	 */
	public static RankingElement getRankingElementWV(String object) {
		RankingElement element = new RankingElement();
		try {
			JSONObject json = new JSONObject(object);
			element.setUser(getUserElement(json.getString("user")));
			Utils.Log(element.getUser().getName());
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return element;
	}
	
	/**
	 * "recommends" is parsed only when "recommends_count" is above zero; otherwise it keeps the
	 * Follower default. A missing count throws before the user is set, though is_follower is
	 * already filled.
	 */
	public static Follower getFollower(String object) {
		Follower element = new Follower();
		try {
			JSONObject json = new JSONObject(object);
			json = json.getJSONObject("follower");
			element.setIs_follower(json.getBoolean("is_follower"));
			if(json.getInt("recommends_count") > 0)
				element.setRecommends(getRecommendSimpleElement(json.getString("recommends")));
			element.setUser(getUserElement(json.getString("user")));
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return element;
	}
		
	/**
	 * Defaults the array key to "places".
	 */
	public static ArrayList<PlacesByPositionResponse> populatePlaces(String response) {
		return populatePlaces(response, "places");
	}
	
	/**
	 * The key names the array to read, so other responses with differently named arrays can reuse
	 * this. Each item is parsed independently by populatePlaceResponse, which catches its own
	 * errors.
	 */
	public static ArrayList<PlacesByPositionResponse> populatePlaces(String response, String key) {
		ArrayList<PlacesByPositionResponse> result = new ArrayList<PlacesByPositionResponse>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray array = json.getJSONArray(key);
			if(array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					PlacesByPositionResponse r = populatePlaceResponse(array.getString(i));
					result.add(r);
				}
			}
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Favorite is true only for the exact text "T". Bookable compares case-insensitively, so both
	 * "t" and "T" count. Distance is kept as text, and the category comes from "category_id".
	 */
	public static PlacesByPositionResponse populatePlaceResponse(String object) {
		PlacesByPositionResponse response = new PlacesByPositionResponse();
		try {
			JSONObject json = new JSONObject(object);
			response.setPlace_id(json.getString("place_id"));
			response.setName(json.getString("name"));
			response.setLat(json.getDouble("lat"));
			response.setLng(json.getDouble("lng"));
			response.setAddress(json.getString("address"));
			response.setUrl(json.getString("url"));
			response.setTags(json.getString("tags"));
			response.setCategory(json.getString("category_id"));
			response.setFavorite(json.getString("favorite").equals("T"));
			response.setPhone(json.getString("phone"));
			response.setDistance(json.getString("distance"));
			response.setOffer_count(json.getInt("offer_count"));
			response.setBookable(json.getString("bookable").equalsIgnoreCase("t"));
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return response;
	}
	
	/**
	 * Unwraps the "place" object. Compared with populatePlaceResponse it adds visitors, visits and
	 * the leaders count (from "leader_count"), and it does not read "bookable".
	 */
	public static PlacesByPositionResponse populatePlaceDetail(String jSon) {
		PlacesByPositionResponse response = new PlacesByPositionResponse();
		try {
			JSONObject json = new JSONObject(jSon);
			json = json.getJSONObject("place");
			response.setPlace_id(json.getString("place_id"));
			response.setName(json.getString("name"));
			response.setLat(json.getDouble("lat"));
			response.setLng(json.getDouble("lng"));
			response.setAddress(json.getString("address"));
			response.setUrl(json.getString("url"));
			response.setTags(json.getString("tags"));
			response.setCategory(json.getString("category_id"));
			response.setFavorite(json.getString("favorite").equals("T"));
			response.setPhone(json.getString("phone"));
			response.setDistance(json.getString("distance"));
			response.setOffer_count(json.getInt("offer_count"));
			response.setVisitors(json.getInt("visitors"));
			response.setVisits(json.getInt("visits"));
			response.setLeaders_count(json.getInt("leader_count"));
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return response;
	}

	/**
	 * A failure here is swallowed without logging. The offers added before it are returned, and an
	 * empty list comes back if "offers" is missing.
	 */
	public static ArrayList<OfferResponse> populateOffers(String formatJson) {
		ArrayList<OfferResponse> offers = new ArrayList<OfferResponse>();
		try {
			JSONObject root = new JSONObject(formatJson);
			JSONArray jsonOffers = root.getJSONArray("offers");
			for (int i = 0; i < jsonOffers.length(); i++) {
				offers.add(populateOffer(jsonOffers.getJSONObject(i)));
			}
		} catch (JSONException ex) {
		}
		return offers;
	}
	
	/**
	 * Takes an already parsed JSONObject rather than text, unlike the other methods. start_date is
	 * read as an int.
	 */
	public static OfferResponse populateOffer(JSONObject offer) {
		OfferResponse response = new OfferResponse();
		try {
			response.setDescription(offer.getString("description"));
			response.setId(offer.getString("offer_id"));
			response.setName(offer.getString("name"));
			response.setValue(offer.getString("value"));
			response.setStart_date(offer.getInt("start_date"));
			response.setFavorite(offer.getString("favorite").equalsIgnoreCase("t"));
			// If the end_date text is "null", the start date is reused as the end. For example,
			// start_date 500 with a null end_date gives an end date of 500. Otherwise end_date is
			// read as a long.
			String end_date = offer.getString("end_date");
			if (!end_date.equals("null")) {
				response.setEnd_date(offer.getLong("end_date"));
			} else {
				response.setEnd_date(offer.getInt("start_date"));
			}
			response.setCategory_id(offer.getString("category_id"));
			// Place and provider are passed as text to their own parsers. Those parsers catch
			// their own errors, so a bad nested object does not stop this method.
			response.setPlace(populatePlaceResponse(offer.getString("place")));
			response.setRequires_booking(offer.getString("requires_booking").equalsIgnoreCase("t"));
			response.setProvider(populateProviderResponse(offer.getString("provider")));
			response.setAdvertiser_name(offer.getString("advertiser_name"));
			response.setBanner_url(offer.getString("advertiser_banner_url"));
			response.setConditions(offer.getString("conditions"));
			// The provider is read again as an object to fill the four simple_provider fields,
			// separately from the full ProviderResponse set above.
			JSONObject sProvider = offer.getJSONObject("provider");
			response.getSimple_provider().setBanner_url(sProvider.getString("banner_url"));
			response.getSimple_provider().setName(sProvider.getString("name"));
			response.getSimple_provider().setProvider_id(sProvider.getString("provider_id"));
			response.getSimple_provider().setSmall_banner_url(sProvider.getString("small_banner_url"));
			
			// These fields are read last, so a missing key here still leaves every earlier field
			// set but skips the ones after it.
			response.setBack_image(offer.getString("back_image"));
			response.setBackground_color(offer.getString("background_color"));
			response.setCoupon_type(offer.getString("coupon_type"));
			response.setRedemption_code(offer.getString("redemption_code"));
			response.setRedemption_image(offer.getString("redemption_image"));
			response.setRedepmption_text(offer.getString("redemption_text"));
			response.setRedemption_code_image(offer.getString("redemption_code_image"));
			response.setFront_image(offer.getString("front_image"));
			
		} catch (JSONException e) {
			Utils.Log(e.getMessage());
		}
		return response;
	}
	
	/**
	 * "supports" is copied string by string into the list from getSupports. "terms" is read after
	 * that, so a missing supports array leaves terms unset. Errors go to printStackTrace.
	 */
	public static ProviderResponse populateProviderResponse(String jSon) {
		ProviderResponse response = new ProviderResponse();
		try {
			JSONObject json = new JSONObject(jSon);
			response.setBanner_url(json.getString("banner_url"));
			response.setMax_discounts(json.getInt("max_discount"));
			response.setName(json.getString("name"));
			response.setProvider_id(json.getString("provider_id"));
			response.setSmall_banner_url(json.getString("small_banner_url"));
			JSONArray array = json.getJSONArray("supports");
			for (int i = 0; i < array.length(); i++) {
				response.getSupports().add(array.getString(i));
			}
			response.setTerms(json.getString("terms"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
}
