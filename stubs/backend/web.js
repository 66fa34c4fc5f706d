// Stands in, on this machine, for the outside web hosts the app names (stubs/hosts points them at
// 127.0.0.1): the CloudFront CDN for audio (audio-cdn.example, canned-policy signed URLs only), the
// video CDN (video-cdn.example: the app streams the sign-language videos unsigned), Wikipedia's
// api.php on de.wikipedia.org (page info with the page URL, as XML) and the MapBox tile hosts
// (*.mapbox.com: a plain PNG tile per z/x/y). Files come from stubs/cdn/audio and stubs/cdn/video.
// Listens on 127.0.0.1:${WEB_PORT:-80}; one line a request on stdout. It reads the request head
// itself (GET and HEAD, one request a connection) because Node's HTTP parser refuses the raw UTF-8
// bytes that Java sends for a non-ASCII title; real servers take them.
'use strict';
const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const net = require('net');
const path = require('path');
const { plainPng } = require('./png');

const KEY_PAIR_ID = 'YOUR_CLOUDFRONT_KEY_PAIR_ID';
const publicKey = fs.readFileSync(path.join(__dirname, 'cloudfront_public_key.pem'));
const cdnDir = path.join(__dirname, '..', 'cdn');
const types = { '.m4a': 'audio/mp4', '.m3u8': 'application/vnd.apple.mpegurl', '.ts': 'video/mp2t' };

function send(res, status, type, body) {
	body = Buffer.from(body);
	const head = 'HTTP/1.1 ' + status + ' ' + http.STATUS_CODES[status] + '\r\nContent-Type: ' + type
		+ '\r\nContent-Length: ' + body.length + '\r\nConnection: close\r\n\r\n';
	res.socket.end(Buffer.concat([Buffer.from(head, 'latin1'), res.method === 'HEAD' ? Buffer.alloc(0) : body]));
	console.log(new Date().toISOString(), status, res.host, res.url);
}

function serveFile(res, root, urlPath) {
	let file;
	try {
		file = path.join(root, decodeURIComponent(urlPath));
	} catch (e) {
		return send(res, 400, 'text/plain', 'bad path\n');
	}
	if (!file.startsWith(root + path.sep) || !fs.existsSync(file) || !fs.statSync(file).isFile()) {
		return send(res, 404, 'text/plain', 'not found\n');
	}
	send(res, 200, types[path.extname(file)] || 'application/octet-stream', fs.readFileSync(file));
}

// CloudFront canned policy: RSA-SHA1 over the policy JSON for the URL without its query, with
// Expires in seconds; Base64 with '+', '=', '/' written as '-', '_', '~'.
function signatureHolds(host, urlPath, query) {
	const expires = query.get('Expires');
	const signature = query.get('Signature');
	if (!/^[0-9]+$/.test(expires || '') || !signature || query.get('Key-Pair-Id') !== KEY_PAIR_ID) {
		return false;
	}
	if (Number(expires) * 1000 <= Date.now()) {
		return false;
	}
	const policy = '{"Statement":[{"Resource":"http://' + host + urlPath
		+ '","Condition":{"DateLessThan":{"AWS:EpochTime":' + expires + '}}}]}';
	const bytes = Buffer.from(signature.replace(/-/g, '+').replace(/_/g, '=').replace(/~/g, '/'), 'base64');
	return crypto.verify('RSA-SHA1', Buffer.from(policy, 'utf8'), publicKey, bytes);
}

function xmlAttribute(text) {
	return text.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

// api.php?action=query&prop=info&titles=T&inprop=url&format=xml: every non-empty title is a page.
function wikipedia(res, query) {
	const asked = query.get('titles') || '';
	if (query.get('action') !== 'query' || query.get('format') !== 'xml') {
		return send(res, 400, 'text/plain', 'only action=query&format=xml\n');
	}
	if (asked.trim() === '') {
		return send(res, 200, 'text/xml; charset=utf-8', '<?xml version="1.0"?><api batchcomplete="" />');
	}
	const title = asked.replace(/_/g, ' ');
	const url = 'https://de.wikipedia.org/wiki/' + encodeURIComponent(title.replace(/ /g, '_'))
		.replace(/%2F/g, '/').replace(/%3A/g, ':').replace(/%28/g, '(').replace(/%29/g, ')').replace(/%2C/g, ',');
	const pageid = 1000 + (crypto.createHash('md5').update(title).digest().readUInt32BE(0) % 1000000);
	const normalized = title !== asked
		? '<normalized><n from="' + xmlAttribute(asked) + '" to="' + xmlAttribute(title) + '" /></normalized>' : '';
	send(res, 200, 'text/xml; charset=utf-8', '<?xml version="1.0"?><api batchcomplete=""><query>' + normalized
		+ '<pages><page _idx="' + pageid + '" pageid="' + pageid + '" ns="0" title="' + xmlAttribute(title)
		+ '" contentmodel="wikitext" pagelanguage="de" pagelanguagehtmlcode="de" pagelanguagedir="ltr"'
		+ ' fullurl="' + xmlAttribute(url) + '" editurl="' + xmlAttribute(url.replace('/wiki/', '/w/index.php?title=') + '&action=edit')
		+ '" canonicalurl="' + xmlAttribute(url) + '" /></pages></query></api>');
}

function tile(res, urlPath) {
	const match = /\/(\d+)\/(\d+)\/(\d+)(@2x)?\.(png|png\d*|jpg\d*)$/.exec(urlPath);
	if (!match) {
		return send(res, 404, 'text/plain', 'not a tile\n');
	}
	const [z, x, y] = match.slice(1, 4).map(Number);
	const size = match[4] ? 512 : 256;
	send(res, 200, 'image/png', plainPng(size, size, [(z * 40) % 256, (x * 70) % 256, (y * 110) % 256]));
}

function handle(method, url, host, res) {
	const urlPath = url.split('?')[0];
	const query = new URLSearchParams(url.includes('?') ? url.slice(url.indexOf('?') + 1) : '');
	if (method !== 'GET' && method !== 'HEAD') {
		return send(res, 405, 'text/plain', 'method not allowed\n');
	}
	if (host === 'audio-cdn.example') {
		if (!signatureHolds(host, urlPath, query)) {
			return send(res, 403, 'text/xml', '<?xml version="1.0" encoding="UTF-8"?><Error><Code>AccessDenied</Code><Message>Access denied</Message></Error>');
		}
		return serveFile(res, path.join(cdnDir, 'audio'), urlPath);
	}
	if (host === 'video-cdn.example') {
		return serveFile(res, path.join(cdnDir, 'video'), urlPath);
	}
	if (host === 'de.wikipedia.org' && urlPath === '/w/api.php') {
		return wikipedia(res, query);
	}
	if (host.endsWith('.mapbox.com')) {
		return tile(res, urlPath);
	}
	send(res, 404, 'text/plain', 'no stand-in for ' + host + urlPath + '\n');
}

const server = net.createServer((socket) => {
	let received = Buffer.alloc(0);
	socket.on('error', () => {});
	socket.on('data', (chunk) => {
		received = Buffer.concat([received, chunk]);
		const end = received.indexOf('\r\n\r\n');
		if (end < 0) {
			if (received.length > 65536) {
				socket.destroy();
			}
			return;
		}
		socket.removeAllListeners('data');
		const lines = received.subarray(0, end).toString('utf8').split('\r\n');
		const [method, url] = lines[0].split(' ');
		let host = '';
		for (const line of lines.slice(1)) {
			if (/^host:/i.test(line)) {
				host = line.slice(5).trim().replace(/:\d+$/, '').toLowerCase();
			}
		}
		const res = { socket: socket, method: method, host: host, url: url };
		if (!url || !url.startsWith('/')) {
			return send(res, 400, 'text/plain', 'bad request\n');
		}
		handle(method, url, host, res);
	});
});

server.listen(Number(process.env.WEB_PORT || 80), '127.0.0.1', () => console.log('web stand-in listening'));
