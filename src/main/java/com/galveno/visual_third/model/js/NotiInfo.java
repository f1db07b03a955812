package com.galveno.visual_third.model.js;

import java.io.Serializable;

import lombok.AllArgsConstructor;

/**
 * 알림 on/off 상태를 담는 클래스
 */
@AllArgsConstructor
public class NotiInfo implements Serializable {

  /**
   * Set only through the Lombok all-args constructor; no accessor is generated.
   */
  private boolean isNotiEnabled;
}
