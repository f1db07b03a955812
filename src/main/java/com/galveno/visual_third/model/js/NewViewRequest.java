/*
 * Holds the parameters for opening a new view, exposed through Lombok getters, and checks that the
 * view type and URL are present before the request is used.
 */
package com.galveno.visual_third.model.js;

import android.text.TextUtils;

import com.galveno.visual_third.exception.ParameterException;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class NewViewRequest implements Serializable {

  private String viewType;
  private String url;
  /**
   * 앱바 타입
   */
  private String titlebar;
  /**
   * 앱바 타이틀
   */
  private String title;
  /**
   * 앱바 폰트 색상
   */
  private String fontColor;

  public void checkParams() throws ParameterException {
    // TextUtils.isEmpty treats null and "" alike, so either missing value fails the check.
    if (TextUtils.isEmpty(viewType) || TextUtils.isEmpty(url)) {
      throw new ParameterException("viewType: " + viewType + ", url: " + url);
    }
  }
}
