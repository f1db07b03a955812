package com.galveno.visual_third.model.js;

import java.io.Serializable;

import lombok.Getter;

/**
 * Lombok generates getters only, so these fields get no setters here.
 */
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
}
