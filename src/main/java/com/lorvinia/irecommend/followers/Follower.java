/*
 * Holds one user, one recommendation summary and a flag for whether the current user follows them.
 * The constructor fills user and recommends with empty objects, so their getters return non-null
 * until a setter is given null.
 */
package com.lorvinia.irecommend.followers;

import com.lorvinia.irecommend.recommendations.RecommendSimpleElement;
import com.lorvinia.irecommend.recommendations.UserElement;

public class Follower {

	private boolean is_follower=false;
	private UserElement user;
	private RecommendSimpleElement recommends;
	public Follower(){
		user=new UserElement();
		recommends=new RecommendSimpleElement();
	}
	
	public void setIs_follower(boolean is_follower) {
		this.is_follower = is_follower;
	}

	public boolean is_Follower() {
		return is_follower;
	}
	public void setUser(UserElement user) {
		this.user = user;
	}
	public UserElement getUser() {
		return user;
	}
	public void setRecommends(RecommendSimpleElement recommends) {
		this.recommends = recommends;
	}
	public RecommendSimpleElement getRecommends() {
		return recommends;
	}
}
