// Stand-in for Simple Voice Chat's API (Deepwater's calls only): an add-on of the voice chat.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
    String getPluginId();
    void registerEvents(EventRegistration registration);
}
