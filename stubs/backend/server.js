// Starts the real Parse Server (npm parse-server) as the app's backend on this machine, on the
// PostgreSQL that run-with-backend.sh starts. Settings come from the environment (see below);
// appId and clientKey are the app's own values from AppProperties.java, as they stand.
'use strict';
const path = require('path');

// Parse Server's logs (<cwd>/logs) and the fs files adapter's files (<cwd>/files) go to this run's
// folder.
process.chdir(process.env.VELVOVIA_BACKEND_DIR);

const { ParseServer } = require('parse-server');
const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = 'http://localhost:' + port + '/parse';

ParseServer.startApp({
	appId: 'YOUR_PARSE_APPLICATION_ID',
	clientKey: 'YOUR_PARSE_CLIENT_KEY',
	masterKey: process.env.PARSE_MASTER_KEY,
	databaseURI: process.env.PARSE_DATABASE_URI,
	port: port,
	mountPath: '/parse',
	serverURL: serverURL,
	publicServerURL: serverURL,
	appName: 'VelvoVia',
	allowClientClassCreation: false,
	enableAnonymousUsers: true,
	verifyUserEmails: false,
	filesAdapter: { module: '@parse/fs-files-adapter', options: {} },
	emailAdapter: {
		module: path.join(__dirname, 'mail-file-adapter.js'),
		options: { file: process.env.VELVOVIA_MAIL_FILE }
	},
	logLevel: 'warn'
}).catch((e) => {
	console.error(e);
	process.exit(1);
});
