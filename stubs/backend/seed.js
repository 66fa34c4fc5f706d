// Loads the demo content into the local Parse Server (stands in for the production data the app
// syncs) through the REST API with the master key. The same content, in the same order, on every
// run; objectIds are the server's own. The audio and video bytes the CDN stand-in serves for
// these guides sit in stubs/cdn/ (audio/<LANG>/<gid>/<file>.m4a, video/DE/<gid>/<file>/<file>.m3u8).
'use strict';
const { plainPng } = require('./png');

const serverURL = process.env.PARSE_SERVER_URL || 'http://localhost:1337/parse';
const headers = {
	'X-Parse-Application-Id': 'YOUR_PARSE_APPLICATION_ID',
	'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY
};

async function call(method, path, body, contentType) {
	const res = await fetch(serverURL + path, {
		method: method,
		headers: Object.assign({ 'Content-Type': contentType || 'application/json' }, headers),
		body: contentType ? body : JSON.stringify(body)
	});
	const json = await res.json();
	if (!res.ok) {
		throw new Error(method + ' ' + path + ' -> ' + res.status + ' ' + JSON.stringify(json));
	}
	return json;
}

function pointer(className, object) {
	return { __type: 'Pointer', className: className, objectId: object.objectId };
}

function geo(latitude, longitude) {
	return { __type: 'GeoPoint', latitude: latitude, longitude: longitude };
}

async function create(className, fields) {
	const saved = await call('POST', '/classes/' + className, fields);
	return Object.assign({ objectId: saved.objectId }, fields);
}

async function image(name, rgb) {
	const saved = await call('POST', '/files/' + name, plainPng(64, 64, rgb), 'image/png');
	return { __type: 'File', name: saved.name, url: saved.url };
}

async function seed() {
	// The classes the app writes (allowClientClassCreation is false) and the fields it adds.
	await call('POST', '/schemas/Purchase', {
		className: 'Purchase',
		fields: {
			guide: { type: 'Pointer', targetClass: 'Guide' },
			user: { type: 'Pointer', targetClass: '_User' },
			coupon: { type: 'Pointer', targetClass: 'Coupon' },
			location: { type: 'GeoPoint' },
			revenue: { type: 'Number' }
		}
	});
	await call('PUT', '/schemas/_User', {
		className: '_User',
		fields: { location: { type: 'GeoPoint' }, splitTestID: { type: 'Number' } }
	});

	const en = await create('Language', { title: 'English', code: 'EN' });
	const de = await create('Language', { title: 'Deutsch', code: 'DE' });

	const demoTours = await create('Provider', { title: 'VelvoVia Demo Tours', url: 'http://www.example.com/tours' });
	const museum = await create('Provider', { title: 'Hamburger Kunsthalle', url: 'http://www.example.com/kunsthalle' });

	const cityWalk = await create('Term', { title: 'City walk' });
	const art = await create('Term', { title: 'Museum' });
	const zoo = await create('Term', { title: 'Zoo' });

	const cities = {};
	const cityColours = { Hamburg: [0, 90, 160], Munich: [0, 120, 60], Stuttgart: [160, 0, 0] };
	for (const [title, status] of [['Hamburg', 2], ['Munich', 2], ['Stuttgart', 0]]) {
		const key = title.toLowerCase();
		cities[title] = await create('City', {
			title: title,
			status: status,
			url: 'http://www.example.com/' + key,
			image: await image('city_' + key + '_image.png', cityColours[title]),
			logo: await image('city_' + key + '_logo.png', cityColours[title])
		});
	}

	let lid = 0;
	async function location(city, title, latitude, longitude) {
		lid++;
		return create('Location', {
			title: title,
			lid: String(lid),
			location: geo(latitude, longitude),
			city: pointer('City', cities[city])
		});
	}

	async function file(title, name, type) {
		return create('File', { title: title, file: name, type: type });
	}

	// Guides with their stations ([sid, title, audio file, wikisearch, lat, lng, files]) and tours
	// ([title, sorted, weight, sids]).
	const guides = [
		{
			city: 'Hamburg', gid: 'hamburgharbour', title: 'Hamburg Harbour',
			body: 'A walk along the Elbe from the Landungsbruecken to the Speicherstadt.',
			free: 1, status: 2, type: 0, time: 90, theme: 1, isOutdoor: 1, isDGS: 0, audioSize: 12, videoSize: 0,
			provider: demoTours, term: cityWalk, languages: [en, de], colour: [0, 90, 160],
			place: ['Landungsbruecken meeting point', 53.5456, 9.9664],
			stations: [
				['1', 'Landungsbruecken', 'hh_landungsbruecken', 'St. Pauli-Landungsbrücken', 53.5456, 9.9664,
					[['More on the piers', 'hh_extra_landungsbruecken', 0], ['Interview with a harbour pilot', 'hh_interview_pilot', 1]]],
				['2', 'Elbphilharmonie', 'hh_elbphilharmonie', 'Elbphilharmonie', 53.5413, 9.9841,
					[['Did you know? The concert hall', 'hh_dyk_elbphilharmonie', 2]]],
				['10', 'Speicherstadt', 'hh_speicherstadt', 'Speicherstadt', 53.5437, 9.9939, []],
				['3', 'Fischmarkt', 'hh_fischmarkt', '', 53.5451, 9.9522, []]
			],
			tours: [['Harbour highlights', 1, 1, ['1', '2', '10', '3']], ['Elbe shore walk', 0, 2, ['3', '1', '2']]]
		},
		{
			city: 'Hamburg', gid: 'kunsthalle', title: 'Hamburger Kunsthalle',
			body: 'Masterpieces of the Kunsthalle, with sign-language videos.',
			free: 0, status: 2, type: 0, time: 60, theme: 2, isOutdoor: 0, isDGS: 1, audioSize: 8, videoSize: 40,
			provider: museum, term: art, languages: [de], colour: [120, 60, 0],
			place: ['Hamburger Kunsthalle', 53.5558, 10.0022],
			stations: [
				['1', 'Caspar David Friedrich', 'ku_friedrich', 'Der Wanderer über dem Nebelmeer', 53.5558, 10.0021,
					[['Interview with the curator', 'ku_interview_curator', 1]]],
				['2', 'Galerie der Gegenwart', 'ku_gegenwart', 'Galerie der Gegenwart', 53.5553, 10.0030, []],
				['11', 'Hans Makart', 'ku_makart', 'Hans Makart', 53.5559, 10.0019,
					[['Did you know? Makart', 'ku_dyk_makart', 2]]]
			],
			tours: [['Highlights', 1, 1, ['1', '2', '11']]]
		},
		{
			city: 'Hamburg', gid: 'hagenbeck', title: 'Tierpark Hagenbeck',
			body: 'The animals of Hamburg\'s zoo.',
			free: 1, status: 2, type: 2, time: 120, theme: 3, isOutdoor: 1, isDGS: 0, audioSize: 10, videoSize: 0,
			provider: demoTours, term: zoo, languages: [de, en], colour: [40, 140, 40],
			place: ['Tierpark Hagenbeck', 53.5950, 9.9410],
			stations: [
				['1', 'Elefanten', 'ha_elefanten', 'Asiatischer Elefant', 53.5946, 9.9420,
					[['More on the elephants', 'ha_extra_elefanten', 0]]],
				['2', 'Eismeer', 'ha_eismeer', 'Eisbär', 53.5960, 9.9390, []],
				['3', 'Tropen-Aquarium', 'ha_tropenaquarium', 'Tropen-Aquarium Hagenbeck', 53.5940, 9.9440, []]
			],
			tours: [['Rundgang', 1, 1, ['1', '2', '3']]]
		},
		{
			city: 'Hamburg', gid: 'hamburgnights', title: 'Hamburg Nights',
			body: 'Not published yet.',
			free: 1, status: 0, type: 0, time: 45, theme: 1, isOutdoor: 1, isDGS: 0, audioSize: 5, videoSize: 0,
			provider: demoTours, term: cityWalk, languages: [en], colour: [60, 60, 60],
			place: ['Reeperbahn', 53.5497, 9.9600],
			stations: [],
			tours: []
		},
		{
			city: 'Munich', gid: 'municholdtown', title: 'Munich Old Town',
			body: 'From the Marienplatz to the Frauenkirche.',
			free: 1, status: 2, type: 0, time: 75, theme: 1, isOutdoor: 1, isDGS: 0, audioSize: 9, videoSize: 0,
			provider: demoTours, term: cityWalk, languages: [en, de], colour: [0, 120, 60],
			place: ['Marienplatz meeting point', 48.1374, 11.5755],
			stations: [
				['1', 'Marienplatz', 'mu_marienplatz', 'Marienplatz', 48.1374, 11.5755,
					[['Did you know? The Glockenspiel', 'mu_dyk_glockenspiel', 2]]],
				['2', 'Viktualienmarkt', 'mu_viktualienmarkt', 'Viktualienmarkt', 48.1351, 11.5763, []],
				['3', 'Frauenkirche', 'mu_frauenkirche', 'Frauenkirche (München)', 48.1386, 11.5736, []]
			],
			tours: [['Altstadt', 1, 1, ['1', '2', '3']]]
		},
		{
			city: 'Munich', gid: 'pinakothek', title: 'Alte Pinakothek',
			body: 'Old masters of the Alte Pinakothek.',
			free: 0, status: 2, type: 0, time: 50, theme: 2, isOutdoor: 0, isDGS: 0, audioSize: 6, videoSize: 0,
			provider: demoTours, term: art, languages: [de], colour: [90, 30, 30],
			place: ['Alte Pinakothek', 48.1482, 11.5700],
			stations: [
				['1', 'Albrecht Dürer', 'ap_duerer', 'Selbstbildnis im Pelzrock', 48.1482, 11.5699, []],
				['2', 'Peter Paul Rubens', 'ap_rubens', 'Peter Paul Rubens', 48.1483, 11.5702, []]
			],
			tours: [['Rundgang', 1, 1, ['1', '2']]]
		}
	];

	const savedGuides = {};
	for (const g of guides) {
		const place = await location(g.city, g.place[0], g.place[1], g.place[2]);
		const guide = await create('Guide', {
			gid: g.gid, title: g.title, body: g.body,
			logo: await image('guide_' + g.gid + '_logo.png', g.colour),
			banner: await image('guide_' + g.gid + '_banner.png', g.colour),
			delete: 0, free: g.free, status: g.status, type: g.type, time: g.time, theme: g.theme,
			isOutdoor: g.isOutdoor, isDGS: g.isDGS, audioSize: g.audioSize, videoSize: g.videoSize,
			city: pointer('City', cities[g.city]),
			provider: pointer('Provider', g.provider),
			term: pointer('Term', g.term),
			location: pointer('Location', place),
			languages: g.languages.map((l) => pointer('Language', l))
		});
		savedGuides[g.gid] = guide;
		const stations = {};
		for (const [sid, title, audio, wikisearch, latitude, longitude, files] of g.stations) {
			const place = await location(g.city, title, latitude, longitude);
			const fileObjects = [];
			for (const [fileTitle, name, type] of files) {
				fileObjects.push(pointer('File', await file(fileTitle, name, type)));
			}
			stations[sid] = await create('Station', {
				title: title, file: audio, sid: sid, wikisearch: wikisearch,
				guide: pointer('Guide', guide),
				location: pointer('Location', place),
				files: fileObjects
			});
		}
		for (const [title, sorted, weight, sids] of g.tours) {
			await create('Tour', {
				title: title, sorted: sorted, weight: weight,
				guide: pointer('Guide', guide),
				stations: sids.map((sid) => pointer('Station', stations[sid]))
			});
		}
	}

	await create('Coupon', { code: 'UNIQUE1', unique: 1 });
	await create('Coupon', { code: 'REUSE1', unique: 0 });
	await create('Coupon', { code: 'PAIDONLY', unique: 0, guide: pointer('Guide', savedGuides.kunsthalle) });
}

seed().then(() => {
	console.log('seeded');
}, (e) => {
	console.error(e);
	process.exit(1);
});
