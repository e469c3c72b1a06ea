/*
 * Holds the login state for a reddit session: modhash, username, session cookie and a logged-in
 * flag.
 */
package com.mivazo.reddit;

import org.apache.http.cookie.Cookie;

public class Setting {

  public String modhash = null;
  public String username = null;
  /**
   * Fields are public, so they can be set directly as well as through the package-private setters.
   */
  public Cookie redditSessionCookie = null;
  private Boolean loged = false;

  void setModhash(String modhash) {
    this.modhash = modhash;
  }

  void setUsername(String username) {
    this.username = username;
  }

  void setRedditSessionCookie(final Cookie redditSessionCookie) {
    this.redditSessionCookie = redditSessionCookie;
  }

  Cookie getRedditSessionCookie() {
    return redditSessionCookie;
  }

  /**
   * Leaves the logged-in flag untouched; only setLoggedIn changes it.
   */
  void reset() {
    modhash = null;
    username = null;
    redditSessionCookie = null;
  }
  
  public Boolean isLoggedIn(){
	  return loged;
  }
  
  public void setLoggedIn(boolean val){
	  loged = val;
  }

}
