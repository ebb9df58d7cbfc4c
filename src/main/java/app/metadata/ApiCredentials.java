/*
 * MetadataTask passes these static values to each GatewayClient it constructs.
 */
package app.metadata;

public class ApiCredentials {

 public static String apiKey = "YOUR_API_KEY";
 public static String apiSecret = "YOUR_API_SECRET";
}
