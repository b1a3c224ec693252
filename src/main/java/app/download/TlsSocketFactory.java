/*
 * Wraps another SSLSocketFactory and passes every created socket through enableTls. enableTls
 * limits an SSLSocket's enabled protocols to TLSv1.2 and returns other sockets unchanged. Cipher
 * suite queries are forwarded to the delegate as is, so only the protocol list differs from the
 * wrapped factory.
 */
package app.download;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
  private static final String PROTOCOLS[] = {"TLSv1.2"};
  final SSLSocketFactory delegate;

  public TlsSocketFactory(SSLSocketFactory sslSocketFactory) {
    delegate = sslSocketFactory;
  }

  private Socket enableTls(Socket socket) {
    if (socket instanceof SSLSocket) {
      ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
    }
    return socket;
  }

  /**
   * Layers TLS over an existing connected socket. autoClose is passed through and decides whether
   * closing the TLS socket also closes the underlying one.
   */
  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    return enableTls(delegate.createSocket(socket, host, port, autoClose));
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return enableTls(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    return enableTls(delegate.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return enableTls(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return enableTls(delegate.createSocket(address, port, localAddress, localPort));
  }
}
