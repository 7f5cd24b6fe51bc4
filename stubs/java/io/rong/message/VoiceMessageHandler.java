// Stand-in for Rong IM's VoiceMessageHandler: the app only names the type, so it has no members.
package io.rong.message;

public class VoiceMessageHandler {
}
