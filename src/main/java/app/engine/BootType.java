/*
 * Enum with two constants, ColdBoot and WarmBoot, naming the two boot kinds.
 */
package app.engine;

public enum BootType {
  ColdBoot, WarmBoot;
}
