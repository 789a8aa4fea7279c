package server;

/** The activity requests of the server replacement (see ImcpServer). */
final class ActivityService implements ImcpServer.Part {
    private final ImcpServer server;

    ActivityService(ImcpServer server) {
        this.server = server;
    }

    @Override
    public ImcpServer.Frame handle(ImcpServer.User user, ImcpServer.Frame req) {
        switch (req.code) {
        default:
            return null;
        }
    }
}
