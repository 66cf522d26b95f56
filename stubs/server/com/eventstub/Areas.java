// Part of the event API stand-in (see EventServer): the areas of the API, each adding its routes.
package com.eventstub;

final class Areas {

    private Areas() {
    }

    static void register(EventServer server) {
        ImagesApi.register(server);
        AuthApi.register(server);
        EventsApi.register(server);
        SponsorsApi.register(server);
        AttendApi.register(server);
        ConnectionsApi.register(server);
        MainApi.register(server);
        ProfileApi.register(server);
        ChatApi.register(server);
        FeedBadgeApi.register(server);
        AgendaApi.register(server);
        ExhibitorsApi.register(server);
        PeopleApi.register(server);
    }
}
