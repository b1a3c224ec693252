/*
 * Declares per-socket TLS handling: applicability and support checks, configuring a socket with a
 * chosen protocol and list, and selecting its protocol.
 */
package app.ssl;

import java.util.List;

import javax.net.ssl.SSLSocket;

public interface TlsProtocolSupport {
  boolean isApplicable(SSLSocket sslSocket);

  void configure(SSLSocket sslSocket, String selectedProtocol, List protocols);

  boolean isSupported();

  String selectProtocol(SSLSocket sslSocket);
}
