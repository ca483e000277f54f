// Stand-in for Simple Voice Chat's API (Deepwater's calls only): where add-ons register for events.
package de.maxhenkel.voicechat.api.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Dispatch gives each event to every handler whose registered class accepts it (subclasses
 * included), in registration order.
 */
public class EventRegistration {
    private record Registered<T>(Class<T> type, Consumer<T> handler) {
        void accept(Object event) {
            if (type.isInstance(event)) handler.accept(type.cast(event));
        }
    }

    private final List<Registered<?>> handlers = new CopyOnWriteArrayList<>();

    public <T> void registerEvent(Class<T> eventClass, Consumer<T> handler) {
        handlers.add(new Registered<>(eventClass, handler));
    }

    public void dispatch(Object event) {
        for (Registered<?> registered : handlers) registered.accept(event);
    }
}
