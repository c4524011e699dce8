// Stand-in for the app's Firebase database (app-database.firebaseio.example): npm's firebase-server
// over TLS on port 443, seeded with likes.json. stubs/start makes the certificate in tls/.
const fs = require('fs');
const https = require('https');
const FirebaseServer = require('firebase-server');

const server = https.createServer({
    key: fs.readFileSync(__dirname + '/tls/key.pem'),
    cert: fs.readFileSync(__dirname + '/tls/cert.pem'),
});
server.listen(443, () => new FirebaseServer({server}, 'app-database.firebaseio.example', require('./likes.json')));
