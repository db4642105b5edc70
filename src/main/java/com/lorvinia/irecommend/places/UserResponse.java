package com.lorvinia.irecommend.places;

/**
 * The author of a place comment (CommentResponse); no member of it is read yet.
 */
public class UserResponse {

}
