// Stands in for a real mail service (Parse Server's email adapter, e.g. a Mailgun or SES adapter):
// every mail Parse Server sends, the password reset mail among them, is appended to a file instead.
// Options: { file: path of the mail file }.
'use strict';
const fs = require('fs');

module.exports = function MailFileAdapter(options) {
	const file = options.file;

	function append(mail) {
		const text = [
			'---- mail ' + new Date().toISOString(),
			'To: ' + mail.to,
			'Subject: ' + mail.subject,
			'',
			mail.text,
			''
		].join('\n');
		fs.appendFileSync(file, text + '\n');
	}

	return {
		sendMail(mail) {
			append(mail);
			return Promise.resolve();
		},
		sendPasswordResetEmail({ link, appName, user }) {
			append({
				to: user.get('email'),
				subject: 'Password reset for ' + appName,
				text: 'Reset your password for ' + appName + ' (user ' + user.get('username') + '):\n' + link
			});
			return Promise.resolve();
		},
		sendVerificationEmail({ link, appName, user }) {
			append({
				to: user.get('email'),
				subject: 'Please verify your e-mail for ' + appName,
				text: link
			});
			return Promise.resolve();
		}
	};
};
