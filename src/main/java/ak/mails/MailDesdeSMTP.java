package ak.mails;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Envía un EMail por SMTP al host y puerto de la Configuracion, con su usuario y contraseña cuando
 * is_auth(), STARTTLS cuando el servidor lo ofrece, y los ficheros de Adjuntos() adjuntos.
 */
public class MailDesdeSMTP {
	private Configuracion conf;

	public MailDesdeSMTP(Configuracion conf) {
		this.conf = conf;
	}

	/**
	 * Devuelve true si el servidor aceptó el mensaje y false si no se pudo enviar.
	 */
	public boolean Enviar(EMail e) {
		Properties props = new Properties();
		props.put("mail.smtp.host", conf.getHost());
		props.put("mail.smtp.port", conf.getPuerto());
		props.put("mail.smtp.auth", String.valueOf(conf.is_auth()));
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.ssl.checkserveridentity", "true");
		Session sesion = Session.getInstance(props, conf.is_auth() ? new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(conf.getUsuario(), conf.getPassword());
			}
		} : null);
		try {
			MimeMessage m = new MimeMessage(sesion);
			m.setFrom(new InternetAddress(e.getMailDesde()));
			for (String d : e.Destinatarios()) {
				m.addRecipient(Message.RecipientType.TO, new InternetAddress(d));
			}
			m.setSubject(e.getAsunto(), "UTF-8");
			Multipart partes = new MimeMultipart();
			MimeBodyPart texto = new MimeBodyPart();
			texto.setText(e.getMensaje() == null ? "" : e.getMensaje(), "UTF-8");
			partes.addBodyPart(texto);
			for (String fichero : e.Adjuntos()) {
				MimeBodyPart adjunto = new MimeBodyPart();
				adjunto.attachFile(new File(fichero));
				partes.addBodyPart(adjunto);
			}
			m.setContent(partes);
			Transport.send(m);
			return true;
		} catch (MessagingException | java.io.IOException ex) {
			return false;
		}
	}
}
