/*
 * Checks whether a host is reachable by opening a TCP connection to it, not by sending ICMP. The
 * single-string overloads split a "host" or "host:port" value, defaulting to port 80, and all
 * overloads finish in the three-argument version.
 */
package ak.general;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

// Utilidades relacionadas con conexiones de red

public class Red {
  public static boolean realizarPing(String dom, int timeout) {
    // A zero or negative timeout becomes 3 seconds.
    if (timeout<=0) timeout=3;
    String host_port[] = Cadenas.getDominioPuerto(dom).split(":");
    String dominio;
    int port;

    if (host_port.length==1) {
      dominio = host_port[0];
      port=80;
    } else {
      dominio = host_port[0];
      // A port part that is not a number makes Integer.valueOf throw NumberFormatException.
      port    = Integer.valueOf(host_port[1]);
    }

    return Red.realizarPing(dominio, port, timeout);
  }

  public static boolean realizarPing(String dom) {
    String host_port[] = Cadenas.getDominioPuerto(dom).split(":");
    String dominio;
    int port;

    if (host_port.length==1) {
      dominio = host_port[0];
      port=80;
    } else {
      dominio = host_port[0];
      port    = Integer.valueOf(host_port[1]);
    }

    return Red.realizarPing(dominio, port, 3);
  }

  public static boolean realizarPing(String dom, int puerto, int timeout) {
    boolean resultado=false;

    // An empty host or a port outside 1 to 65535 gives false without any network access.
    if (Cadenas.EsNullOVacia(dom)) {
      resultado = false;
    } else if (puerto<=0 || puerto>65535) {
      resultado = false;
    } else {
      SocketAddress sock_dir = new InetSocketAddress(dom, puerto);
      Socket socket = new Socket();


      try {
        // The timeout is in seconds and converted to milliseconds; the socket is closed whether or
        // not the connection succeeds.
        socket.connect(sock_dir, timeout*1000);
        resultado = true;
      } catch (IOException e) {
        resultado = false;
      } finally {
        try {
          socket.close();
        } catch (IOException e) {
        }
      }
    }

    return resultado;
  }
}
