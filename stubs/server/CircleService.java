package server;

/** The circle requests of the server replacement (see ImcpServer). */
final class CircleService implements ImcpServer.Part {
    private final ImcpServer server;

    CircleService(ImcpServer server) {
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
