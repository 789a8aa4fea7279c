package server;

/** The share requests of the server replacement (see ImcpServer). */
final class ShareService implements ImcpServer.Part {
    private final ImcpServer server;

    ShareService(ImcpServer server) {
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
