package com.galveno.visual_third.model.api;

/** The resource server's parsing-rule key answer; the SDK reads nothing from it. */
public class ParsingRuleKey {
}
