/*
 * Stand-in for the vendor crypto library's cn.com.infosec.cobp.Base64: the same codec as
 * cn.com.infosec.cobp.util.Base64, under the other name the SDK imports.
 */
package cn.com.infosec.cobp;

public class Base64 extends cn.com.infosec.cobp.util.Base64 {
}
